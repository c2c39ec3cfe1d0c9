package fm.icelink.webrtc;

/** Passed to an audio render provider when it is initialized: the local stream, the remote stream it renders (null for local media) and the audio format. */
public class AudioRenderInitializeArgs extends fm.Dynamic {
	private LocalMediaStream _localStream;
	private MediaStream _remoteStream;
	/**
	 * Copied into the provider by initializeInternal on its first call only.
	 */
	private int _clockRate;
	/**
	 * Copied the same way as the clock rate.
	 */
	private int _channels;

	public LocalMediaStream getLocalStream () { return _localStream; }
	public void setLocalStream (LocalMediaStream value) { _localStream = value; }
	public MediaStream getRemoteStream () { return _remoteStream; }
	public void setRemoteStream (MediaStream value) { _remoteStream = value; }
	public int getClockRate () { return _clockRate; }
	public void setClockRate (int value) { _clockRate = value; }
	public int getChannels () { return _channels; }
	public void setChannels (int value) { _channels = value; }

	public AudioRenderInitializeArgs () {
	}
}
