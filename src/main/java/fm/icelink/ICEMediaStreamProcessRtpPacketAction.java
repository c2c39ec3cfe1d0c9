/*
 * Passes a single RTP packet, together with the candidate and transport address given with it,
 * unchanged to the held stream's processRTPPacket; exceptions from that call are caught and
 * dropped here.
 */
package fm.icelink;

class ICEMediaStreamProcessRtpPacketAction extends fm.Action3<RTPPacket, ICECandidate, TransportAddress> {
    private ICEMediaStream mediaStream;

    public ICEMediaStreamProcessRtpPacketAction(ICEMediaStream mediaStream) {
        this.mediaStream = mediaStream;
    }

    @Override
    public void invoke(RTPPacket packet, ICECandidate candidate, TransportAddress address) {
        try {
            mediaStream.processRTPPacket(packet, candidate, address);
        } catch (java.lang.Exception exception) {

        }
    }
}
