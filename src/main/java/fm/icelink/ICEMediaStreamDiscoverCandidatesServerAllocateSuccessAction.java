/*
 * Passes the ICEServerAllocateSuccessArgs it is invoked with to the held stream's
 * discoverCandidatesServerAllocateSuccess; any exception from that call is caught and dropped
 * instead of reaching the invoker.
 */
package fm.icelink;

class ICEMediaStreamDiscoverCandidatesServerAllocateSuccessAction extends fm.SingleAction<ICEServerAllocateSuccessArgs> {
    private ICEMediaStream mediaStream;

    public ICEMediaStreamDiscoverCandidatesServerAllocateSuccessAction(ICEMediaStream mediaStream) {
        this.mediaStream = mediaStream;
    }

    @Override
    public void invoke(ICEServerAllocateSuccessArgs args) {
        try {
            mediaStream.discoverCandidatesServerAllocateSuccess(args);
        } catch (java.lang.Exception exception) {

        }
    }
}
