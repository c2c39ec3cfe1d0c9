/*
 * setDeviceNumber fills this with the provider, the number from before the call and the new
 * number, and raises it on every call, so both numbers can be equal.
 */
package fm.icelink.webrtc;

/** Raised when a video capture provider changes its device. */
public class VideoDeviceNumberChangedArgs extends fm.Dynamic {
	private VideoCaptureProvider _captureProvider;
	/**
	 * Read before the provider's field is overwritten.
	 */
	private int _lastDeviceNumber;
	private int _deviceNumber;

	public VideoCaptureProvider getCaptureProvider () { return _captureProvider; }
	public void setCaptureProvider (VideoCaptureProvider value) { _captureProvider = value; }
	public int getLastDeviceNumber () { return _lastDeviceNumber; }
	public void setLastDeviceNumber (int value) { _lastDeviceNumber = value; }
	public int getDeviceNumber () { return _deviceNumber; }
	public void setDeviceNumber (int value) { _deviceNumber = value; }

	public VideoDeviceNumberChangedArgs () {
	}
}
