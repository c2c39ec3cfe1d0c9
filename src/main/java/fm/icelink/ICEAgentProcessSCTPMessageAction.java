/*
 * Adapts the agent's processSCTPMessage call to a three-argument Action3 callback, forwarding the
 * SCTP message, the boxed Integer stream channel and the media stream in that order.
 */
package fm.icelink;

import fm.Action3;

class ICEAgentProcessSCTPMessageAction extends Action3<SCTPMessage, Integer, ICEMediaStream> {
  final ICEAgent outer;
  final ICEAgent agent;
ICEAgentProcessSCTPMessageAction(ICEAgent outer, ICEAgent agent) {
this.outer = outer;
this.agent = agent;
}
  @Override
  public void invoke(SCTPMessage sctpMessage, Integer streamChannel, ICEMediaStream mediaStream)  {
    try {
      agent.processSCTPMessage(sctpMessage, streamChannel, mediaStream);
    }
    catch (Exception e) {
    }
  }
}
