/*
 * Passes an RTCP packet array, together with the candidate and transport address given with it,
 * unchanged to the held stream's processRTCPPackets; exceptions from that call are caught and
 * dropped here.
 */
package fm.icelink;

class ICEMediaStreamProcessRtcpPacketsAction extends fm.Action3<RTCPPacket[], ICECandidate, TransportAddress> {
    private ICEMediaStream mediaStream;

    public ICEMediaStreamProcessRtcpPacketsAction(ICEMediaStream mediaStream) {
        this.mediaStream = mediaStream;
    }

    @Override
    public void invoke(RTCPPacket[] packets, ICECandidate candidate, TransportAddress address) {
        try {
            mediaStream.processRTCPPackets(packets, candidate, address);
        } catch (java.lang.Exception exception) {

        }
    }
}
