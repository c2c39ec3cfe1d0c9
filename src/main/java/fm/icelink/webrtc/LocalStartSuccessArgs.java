package fm.icelink.webrtc;

/** Passed to the success callback of a local media start. */
public class LocalStartSuccessArgs extends BaseMediaArgs {
	private LocalMediaStream _localStream;

	public LocalMediaStream getLocalStream () { return _localStream; }
	public void setLocalStream (LocalMediaStream value) { _localStream = value; }

	public LocalStartSuccessArgs () {
	}
}
