/*
 * Adapts the agent's disconnectComplete call to a one-argument SingleAction, and the Object given
 * to invoke goes straight to the agent unchanged.
 */
package fm.icelink;

import fm.SingleAction;

class ICEAgentDisconnectCompleteAction extends SingleAction<Object> {
  final ICEAgent outer;
  final ICEAgent agent;
ICEAgentDisconnectCompleteAction(ICEAgent outer, ICEAgent agent) {
this.outer = outer;
this.agent = agent;
}
  @Override
  public void invoke(Object sdpMessageString)  {
    try {
      agent.disconnectComplete(sdpMessageString);
    }
    catch (Exception e) {
    }
  }
}
