package fm.icelink.webrtc;

/** Passed to a video render provider when it is initialized: the local stream, the remote stream it renders (null for local media) and the clock rate. */
public class VideoRenderInitializeArgs extends fm.Dynamic {
	private LocalMediaStream _localStream;
	private MediaStream _remoteStream;
	private int _clockRate;

	public LocalMediaStream getLocalStream () { return _localStream; }
	public void setLocalStream (LocalMediaStream value) { _localStream = value; }
	public MediaStream getRemoteStream () { return _remoteStream; }
	public void setRemoteStream (MediaStream value) { _remoteStream = value; }
	public int getClockRate () { return _clockRate; }
	public void setClockRate (int value) { _clockRate = value; }

	/**
	 * Every field stays null or 0 until its setter runs.
	 */
	public VideoRenderInitializeArgs () {
	}
}
