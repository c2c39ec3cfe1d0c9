/*
 * Passes the ICESendRequestFailureArgs it is invoked with to the held stream's
 * serverAllocateFailure; any exception from that call is caught and dropped instead of reaching
 * the invoker.
 */
package fm.icelink;

class ICEMediaStreamServerAllocateFailureAction extends fm.SingleAction<ICESendRequestFailureArgs> {
    private ICEMediaStream mediaStream;

    public ICEMediaStreamServerAllocateFailureAction(ICEMediaStream mediaStream) {
        this.mediaStream = mediaStream;
    }

    @Override
    public void invoke(ICESendRequestFailureArgs args) {
        try {
            mediaStream.serverAllocateFailure(args);
        } catch (java.lang.Exception exception) {

        }
    }
}
