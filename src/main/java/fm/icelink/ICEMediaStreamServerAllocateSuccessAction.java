/*
 * Passes the ICESendRequestSuccessArgs it is invoked with to the held stream's
 * serverAllocateSuccess; any exception from that call is caught and dropped instead of reaching
 * the invoker.
 */
package fm.icelink;

class ICEMediaStreamServerAllocateSuccessAction extends fm.SingleAction<ICESendRequestSuccessArgs> {
    private ICEMediaStream mediaStream;

    public ICEMediaStreamServerAllocateSuccessAction(ICEMediaStream mediaStream) {
        this.mediaStream = mediaStream;
    }

    @Override
    public void invoke(ICESendRequestSuccessArgs args) {
        try {
            mediaStream.serverAllocateSuccess(args);
        } catch (java.lang.Exception exception) {

        }
    }
}
