package fm.icelink.webrtc;

/** Passed to the failure callback of UserMedia.getMedia. */
public class GetMediaFailureArgs extends BaseMediaArgs {
	/**
	 * The cause of the failure reported to the failure callback.
	 */
	private Exception _exception;

	public Exception getException () { return _exception; }
	public void setException (Exception value) { _exception = value; }

	public GetMediaFailureArgs () {
	}
}
