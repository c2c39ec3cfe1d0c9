/*
 * Runs the held stream's processDTLSFinished when this no-argument callback is invoked; exceptions
 * from that call are caught and not passed on.
 */
package fm.icelink;

class ICEMediaStreamProcessDtlsFinishedAction extends fm.EmptyAction {
    private ICEMediaStream mediaStream;

    public ICEMediaStreamProcessDtlsFinishedAction(ICEMediaStream mediaStream) {
        this.mediaStream = mediaStream;
    }

    @Override
    public void invoke() {
        try {
            mediaStream.processDTLSFinished();
        } catch (java.lang.Exception exception) {

        }
    }
}
