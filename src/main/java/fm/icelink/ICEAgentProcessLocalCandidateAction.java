/*
 * Adapts the agent's processLocalCandidate call to a SingleAction over ICECandidate, and each
 * candidate passed to invoke goes to the agent as it is.
 */
package fm.icelink;

import fm.SingleAction;

class ICEAgentProcessLocalCandidateAction extends SingleAction<ICECandidate> {
  final ICEAgent outer;
  final ICEAgent agent;
ICEAgentProcessLocalCandidateAction(ICEAgent outer, ICEAgent agent) {
this.outer = outer;
this.agent = agent;
}
  @Override
  public void invoke(ICECandidate candidate)  {
    try {
      agent.processLocalCandidate(candidate);
    }
    catch (Exception e) {
    }
  }
}
