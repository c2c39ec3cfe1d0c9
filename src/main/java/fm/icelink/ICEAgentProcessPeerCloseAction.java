/*
 * Adapts the agent's processPeerClose call to a SingleAction over String, forwarding the SDP
 * message string given to invoke without change.
 */
package fm.icelink;

import fm.SingleAction;

class ICEAgentProcessPeerCloseAction extends SingleAction<String> {
  final ICEAgent outer;
  final ICEAgent agent;
ICEAgentProcessPeerCloseAction(ICEAgent outer, ICEAgent agent) {
this.outer = outer;
this.agent = agent;
}
  @Override
  public void invoke(String sdpMessageString)  {
    try {
      agent.processPeerClose(sdpMessageString);
    }
    catch (Exception e) {
    }
  }
}
