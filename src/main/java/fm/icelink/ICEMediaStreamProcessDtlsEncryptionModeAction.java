/*
 * Hands the EncryptionMode it is invoked with to the held stream's processDTLSEncryptionMode; any
 * exception from that call is caught and dropped here, so the invoker never sees it.
 */
package fm.icelink;

class ICEMediaStreamProcessDtlsEncryptionModeAction extends fm.SingleAction<EncryptionMode> {
    private ICEMediaStream mediaStream;

    public ICEMediaStreamProcessDtlsEncryptionModeAction(ICEMediaStream mediaStream) {
        this.mediaStream = mediaStream;
    }

    @Override
    public void invoke(EncryptionMode mode) {
        try {
            mediaStream.processDTLSEncryptionMode(mode);
        } catch (java.lang.Exception exception) {

        }
    }
}
