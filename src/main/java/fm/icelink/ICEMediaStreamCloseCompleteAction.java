/*
 * Forwards a single-argument callback to the held stream's closeComplete; any exception that call
 * throws is caught here and never reaches the invoker.
 */
package fm.icelink;

class ICEMediaStreamCloseCompleteAction extends fm.SingleAction<java.lang.Object> {
    private ICEMediaStream mediaStream;

    public ICEMediaStreamCloseCompleteAction(ICEMediaStream mediaStream) {
        this.mediaStream = mediaStream;
    }

    @Override
    public void invoke(java.lang.Object value) {
        try {
            mediaStream.closeComplete(value);
        } catch (java.lang.Exception exception) {

        }
    }
}
