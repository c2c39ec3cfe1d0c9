/*
 * Carries the provider to disconnected listeners; destroyInternal fills it only on its first call,
 * after destroy() has run.
 */
package fm.icelink.webrtc;

/** Raised when a video capture provider disconnects. */
public class VideoCaptureDisconnectedArgs extends fm.Dynamic {
	private VideoCaptureProvider _captureProvider;

	public VideoCaptureProvider getCaptureProvider () { return _captureProvider; }
	public void setCaptureProvider (VideoCaptureProvider value) { _captureProvider = value; }

	public VideoCaptureDisconnectedArgs () {
	}
}
