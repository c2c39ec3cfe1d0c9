/*
 * Adapts the agent's processRTCPPackets call to a four-argument Action4 callback, forwarding the
 * compound RTCP packet array, the local candidate, the remote address and the media stream in that
 * same order.
 */
package fm.icelink;

import fm.Action4;

class ICEAgentProcessRTCPPacketsAction extends Action4<RTCPPacket[], ICECandidate, TransportAddress, ICEMediaStream> {
  final ICEAgent outer;
  final ICEAgent agent;
ICEAgentProcessRTCPPacketsAction(ICEAgent outer, ICEAgent agent) {
this.outer = outer;
this.agent = agent;
}
  @Override
  public void invoke(RTCPPacket[] compoundRTCPPacket, ICECandidate localCandidate, TransportAddress remoteAddress, ICEMediaStream mediaStream)  {
    try {
      agent.processRTCPPackets(compoundRTCPPacket, localCandidate, remoteAddress, mediaStream);
    }
    catch (Exception e) {
    }
  }
}
