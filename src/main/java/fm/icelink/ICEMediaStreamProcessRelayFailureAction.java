/*
 * Runs the held stream's processRelayFailure when this no-argument callback is invoked; exceptions
 * from that call are caught and not passed on.
 */
package fm.icelink;

class ICEMediaStreamProcessRelayFailureAction extends fm.EmptyAction {
    private ICEMediaStream mediaStream;

    public ICEMediaStreamProcessRelayFailureAction(ICEMediaStream mediaStream) {
        this.mediaStream = mediaStream;
    }

    @Override
    public void invoke() {
        try {
            mediaStream.processRelayFailure();
        } catch (java.lang.Exception exception) {

        }
    }
}
