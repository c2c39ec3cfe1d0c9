/*
 * Passes the ICEServerBindSuccessArgs it is invoked with to the held stream's
 * discoverCandidatesServerBindSuccess; any exception from that call is caught and dropped instead
 * of reaching the invoker.
 */
package fm.icelink;

class ICEMediaStreamDiscoverCandidatesServerBindSuccessAction extends fm.SingleAction<ICEServerBindSuccessArgs> {
    private ICEMediaStream mediaStream;

    public ICEMediaStreamDiscoverCandidatesServerBindSuccessAction(ICEMediaStream mediaStream) {
        this.mediaStream = mediaStream;
    }

    @Override
    public void invoke(ICEServerBindSuccessArgs args) {
        try {
            mediaStream.discoverCandidatesServerBindSuccess(args);
        } catch (java.lang.Exception exception) {

        }
    }
}
