/*
 * Adapts the agent's processRTPPacket call to a five-argument Action5 callback, forwarding the RTP
 * packet, the local candidate, the remote address, the media format and the media stream in that
 * order.
 */
package fm.icelink;

import fm.Action5;

class ICEAgentProcessRTPPacketAction extends Action5<RTPPacket, ICECandidate, TransportAddress, ICEMediaFormat, ICEMediaStream> {
  final ICEAgent outer;
  final ICEAgent agent;
ICEAgentProcessRTPPacketAction(ICEAgent outer, ICEAgent agent) {
this.outer = outer;
this.agent = agent;
}
  @Override
  public void invoke(RTPPacket rtpPacket, ICECandidate localCandidate, TransportAddress remoteAddress, ICEMediaFormat format, ICEMediaStream mediaStream)  {
    try {
      agent.processRTPPacket(rtpPacket, localCandidate, remoteAddress, format, mediaStream);
    }
    catch (Exception e) {
    }
  }
}
