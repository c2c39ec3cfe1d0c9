/*
 * Reports a capture provider's device switch, with the device number before the change and after
 * it, so a handler can compare the two.
 */
package fm.icelink.webrtc;

/** Raised when an audio capture provider changes its device. */
public class AudioDeviceNumberChangedArgs extends fm.Dynamic {
	private AudioCaptureProvider _captureProvider;
	/**
	 * Both numbers are plain ints, unlike the NullableInteger device number in the initialize
	 * args.
	 */
	private int _lastDeviceNumber;
	private int _deviceNumber;

	public AudioCaptureProvider getCaptureProvider () { return _captureProvider; }
	public void setCaptureProvider (AudioCaptureProvider value) { _captureProvider = value; }
	public int getLastDeviceNumber () { return _lastDeviceNumber; }
	public void setLastDeviceNumber (int value) { _lastDeviceNumber = value; }
	public int getDeviceNumber () { return _deviceNumber; }
	public void setDeviceNumber (int value) { _deviceNumber = value; }

	public AudioDeviceNumberChangedArgs () {
	}
}
