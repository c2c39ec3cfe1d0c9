package fm.icelink.webrtc;

/** Passed to the failure callback of a local media start. */
public class LocalStartFailureArgs extends BaseMediaArgs {
	/**
	 * Kept with the exception, so a handler knows which stream failed.
	 */
	private LocalMediaStream _localStream;
	private Exception _exception;

	public LocalMediaStream getLocalStream () { return _localStream; }
	public void setLocalStream (LocalMediaStream value) { _localStream = value; }
	public Exception getException () { return _exception; }
	public void setException (Exception value) { _exception = value; }

	public LocalStartFailureArgs () {
	}
}
