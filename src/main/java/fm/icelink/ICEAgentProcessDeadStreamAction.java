/*
 * Adapts the agent's processDeadStream call to a SingleAction over ICEMediaStream, so a callback
 * fired for one stream reaches the agent with that same stream.
 */
package fm.icelink;

import fm.SingleAction;

class ICEAgentProcessDeadStreamAction extends SingleAction<ICEMediaStream> {
  final ICEAgent outer;
  final ICEAgent agent;
ICEAgentProcessDeadStreamAction(ICEAgent outer, ICEAgent agent) {
this.outer = outer;
this.agent = agent;
}
  @Override
  public void invoke(ICEMediaStream mediaStream)  {
    try {
      agent.processDeadStream(mediaStream);
    }
    catch (Exception e) {
    }
  }
}
