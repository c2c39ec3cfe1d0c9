/*
 * Adapts the agent's processDTLSFinished call to a no-argument EmptyAction, so the DTLS-finished
 * step can be registered as a callback.
 */
package fm.icelink;

import fm.EmptyAction;

class ICEAgentProcessDTLSFinishedAction extends EmptyAction {
  final ICEAgent outer;
  final ICEAgent agent;
ICEAgentProcessDTLSFinishedAction(ICEAgent outer, ICEAgent agent) {
this.outer = outer;
this.agent = agent;
}
  @Override
  public void invoke()  {
    try {
      agent.processDTLSFinished();
    }
    catch (Exception e) {
    }
  }
}
