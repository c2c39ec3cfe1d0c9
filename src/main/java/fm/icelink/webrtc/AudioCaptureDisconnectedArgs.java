/*
 * Carries only the capture provider that disconnected; as an fm.Dynamic it can also hold keyed
 * values.
 */
package fm.icelink.webrtc;

/** Raised when an audio capture provider disconnects. */
public class AudioCaptureDisconnectedArgs extends fm.Dynamic {
	private AudioCaptureProvider _captureProvider;

	public AudioCaptureProvider getCaptureProvider () { return _captureProvider; }
	public void setCaptureProvider (AudioCaptureProvider value) { _captureProvider = value; }

	public AudioCaptureDisconnectedArgs () {
	}
}
