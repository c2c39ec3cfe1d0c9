/*
 * Runs the held stream's processDeadComponent when this no-argument callback is invoked;
 * exceptions from that call are caught and not passed on.
 */
package fm.icelink;

class ICEMediaStreamProcessDeadComponentAction extends fm.EmptyAction {
    private ICEMediaStream mediaStream;

    public ICEMediaStreamProcessDeadComponentAction(ICEMediaStream mediaStream) {
        this.mediaStream = mediaStream;
    }

    @Override
    public void invoke() {
        try {
            mediaStream.processDeadComponent();
        } catch (java.lang.Exception exception) {

        }
    }
}
