package fm.icelink.webrtc;

/** Raised for each captured video frame; peer IDs, when set, limit the peers the frame is sent to. */
public class VideoFrameCapturedArgs extends fm.Dynamic {
	private VideoCaptureProvider _captureProvider;
	private VideoBuffer _buffer;
	/**
	 * The setter keeps the caller's array rather than a copy, so changing that array later changes
	 * the peers this frame goes to.
	 */
	private String[] _peerIds;

	public VideoCaptureProvider getCaptureProvider () { return _captureProvider; }
	public void setCaptureProvider (VideoCaptureProvider value) { _captureProvider = value; }
	public VideoBuffer getBuffer () { return _buffer; }
	public void setBuffer (VideoBuffer value) { _buffer = value; }
	public String[] getPeerIds () { return _peerIds; }
	public void setPeerIds (String[] value) { _peerIds = value; }

	public VideoFrameCapturedArgs () {
	}
}
