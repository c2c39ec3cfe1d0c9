/*
 * Passes the ICESendRequestSuccessArgs it is invoked with to the held stream's serverBindSuccess;
 * any exception from that call is caught and dropped instead of reaching the invoker.
 */
package fm.icelink;

class ICEMediaStreamServerBindSuccessAction extends fm.SingleAction<ICESendRequestSuccessArgs> {
    private ICEMediaStream mediaStream;

    public ICEMediaStreamServerBindSuccessAction(ICEMediaStream mediaStream) {
        this.mediaStream = mediaStream;
    }

    @Override
    public void invoke(ICESendRequestSuccessArgs args) {
        try {
            mediaStream.serverBindSuccess(args);
        } catch (java.lang.Exception exception) {

        }
    }
}
