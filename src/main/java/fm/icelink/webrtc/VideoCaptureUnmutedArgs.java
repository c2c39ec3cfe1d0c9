/*
 * unmute() fills this with the provider and passes it to listeners only when the provider was
 * muted, after releasing its lock.
 */
package fm.icelink.webrtc;

/** Raised when a video capture provider unmutes. */
public class VideoCaptureUnmutedArgs extends fm.Dynamic {
	private VideoCaptureProvider _captureProvider;

	public VideoCaptureProvider getCaptureProvider () { return _captureProvider; }
	public void setCaptureProvider (VideoCaptureProvider value) { _captureProvider = value; }

	public VideoCaptureUnmutedArgs () {
	}
}
