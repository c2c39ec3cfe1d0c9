/*
 * Passes a STUNMessage, together with the candidate and transport address it came with, unchanged
 * to the held stream's processSTUNRequest; any exception from that call is caught and dropped
 * instead of reaching the invoker.
 */
package fm.icelink;

class ICEMediaStreamProcessStunRequestAction extends fm.Action3<STUNMessage, ICECandidate, TransportAddress> {
    private ICEMediaStream mediaStream;

    public ICEMediaStreamProcessStunRequestAction(ICEMediaStream mediaStream) {
        this.mediaStream = mediaStream;
    }

    @Override
    public void invoke(STUNMessage message, ICECandidate candidate, TransportAddress address) {
        try {
            mediaStream.processSTUNRequest(message, candidate, address);
        } catch (java.lang.Exception exception) {

        }
    }
}
