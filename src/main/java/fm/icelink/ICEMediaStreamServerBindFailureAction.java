/*
 * Passes the ICESendRequestFailureArgs it is invoked with to the held stream's serverBindFailure;
 * any exception from that call is caught and dropped instead of reaching the invoker.
 */
package fm.icelink;

class ICEMediaStreamServerBindFailureAction extends fm.SingleAction<ICESendRequestFailureArgs> {
    private ICEMediaStream mediaStream;

    public ICEMediaStreamServerBindFailureAction(ICEMediaStream mediaStream) {
        this.mediaStream = mediaStream;
    }

    @Override
    public void invoke(ICESendRequestFailureArgs args) {
        try {
            mediaStream.serverBindFailure(args);
        } catch (java.lang.Exception exception) {

        }
    }
}
