/*
 * Adapts the agent's processSCTPFinished call to a no-argument EmptyAction, so the SCTP-finished
 * step can be handed over as a callback.
 */
package fm.icelink;

import fm.EmptyAction;

class ICEAgentProcessSCTPFinishedAction extends EmptyAction {
  final ICEAgent outer;
  final ICEAgent agent;
ICEAgentProcessSCTPFinishedAction(ICEAgent outer, ICEAgent agent) {
this.outer = outer;
this.agent = agent;
}
  @Override
  public void invoke()  {
    try {
      agent.processSCTPFinished();
    }
    catch (Exception e) {
    }
  }
}
