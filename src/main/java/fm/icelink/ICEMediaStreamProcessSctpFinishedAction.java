/*
 * Runs the held stream's processSCTPFinished when this no-argument callback is invoked; exceptions
 * from that call are caught and not passed on.
 */
package fm.icelink;

class ICEMediaStreamProcessSctpFinishedAction extends fm.EmptyAction {
    private ICEMediaStream mediaStream;

    public ICEMediaStreamProcessSctpFinishedAction(ICEMediaStream mediaStream) {
        this.mediaStream = mediaStream;
    }

    @Override
    public void invoke() {
        try {
            mediaStream.processSCTPFinished();
        } catch (java.lang.Exception exception) {

        }
    }
}
