/*
 * Adapts the agent's getWaitingCandidatePair call to a no-argument EmptyFunction that returns an
 * ICECandidatePair.
 */
package fm.icelink;

import fm.EmptyFunction;

class ICEAgentWaitingCandidatePairFunction extends EmptyFunction<ICECandidatePair> {
  final ICEAgent outer;
  final ICEAgent agent;
ICEAgentWaitingCandidatePairFunction(ICEAgent outer, ICEAgent agent) {
this.outer = outer;
this.agent = agent;
}
  @Override
  public ICECandidatePair invoke()  {
    try {
      return agent.getWaitingCandidatePair();
    }
    catch (Exception e) {
    }
    // This line is reached only when getWaitingCandidatePair throws, so the caller gets null in
    // that case.
    return null;
  }
}
