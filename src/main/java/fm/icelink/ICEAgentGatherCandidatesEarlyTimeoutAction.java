/*
 * Adapts the agent's gatherCandidatesEarlyTimeout call to a SingleAction callback, and the Object
 * given to invoke is forwarded as the error argument.
 */
package fm.icelink;

import fm.SingleAction;

class ICEAgentGatherCandidatesEarlyTimeoutAction extends SingleAction<Object> {
  final ICEAgent outer;
  final ICEAgent agent;
ICEAgentGatherCandidatesEarlyTimeoutAction(ICEAgent outer, ICEAgent agent) {
this.outer = outer;
this.agent = agent;
}
  @Override
  public void invoke(Object error)  {
    try {
      agent.gatherCandidatesEarlyTimeout(error);
    }
    catch (Exception e) {
    }
  }
}
