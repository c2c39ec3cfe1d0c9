package fm.icelink;

import fm.Action4;

/**
 * Callback for a compound RTCP packet array with candidate, remote address and stream; forwards it
 * unchanged and drops any exception.
 */
class ICEAgent$14 extends Action4<RTCPPacket[], ICECandidate, TransportAddress, ICEMediaStream> {
  final ICEAgent outer;
  final ICEAgent agent;
ICEAgent$14(ICEAgent outer, ICEAgent $agent) {
this.outer = outer;
agent = $agent;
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
