package fm.icelink.webrtc;

/** Raised for each captured audio frame; peer IDs, when set, limit the peers the frame is sent to. */
public class AudioFrameCapturedArgs extends fm.Dynamic {
	/**
	 * The provider that captured the frame.
	 */
	private AudioCaptureProvider _captureProvider;
	private AudioBuffer _buffer;
	/**
	 * Null until set.
	 */
	private String[] _peerIds;

	public AudioCaptureProvider getCaptureProvider () { return _captureProvider; }
	public void setCaptureProvider (AudioCaptureProvider value) { _captureProvider = value; }
	public AudioBuffer getBuffer () { return _buffer; }
	public void setBuffer (AudioBuffer value) { _buffer = value; }
	public String[] getPeerIds () { return _peerIds; }
	public void setPeerIds (String[] value) { _peerIds = value; }

	public AudioFrameCapturedArgs () {
	}
}
