/*
 * Passes an SCTPMessage and the boxed Integer stream id given with it to the held stream's
 * processSCTPMessage as they are; any exception from that call is caught and dropped here.
 */
package fm.icelink;

class ICEMediaStreamProcessSctpMessageAction extends fm.DoubleAction<SCTPMessage, java.lang.Integer> {
    private ICEMediaStream mediaStream;

    public ICEMediaStreamProcessSctpMessageAction(ICEMediaStream mediaStream) {
        this.mediaStream = mediaStream;
    }

    @Override
    public void invoke(SCTPMessage message, java.lang.Integer streamId) {
        try {
            mediaStream.processSCTPMessage(message, streamId);
        } catch (java.lang.Exception exception) {

        }
    }
}
