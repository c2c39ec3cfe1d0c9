/*
 * Carries only the capture provider that unmuted; as an fm.Dynamic it can also hold keyed values.
 */
package fm.icelink.webrtc;

/** Raised when an audio capture provider unmutes. */
public class AudioCaptureUnmutedArgs extends fm.Dynamic {
	private AudioCaptureProvider _captureProvider;

	public AudioCaptureProvider getCaptureProvider () { return _captureProvider; }
	public void setCaptureProvider (AudioCaptureProvider value) { _captureProvider = value; }

	public AudioCaptureUnmutedArgs () {
	}
}
