package fm.icelink.webrtc;

import fm.SingleAction;

/** Arguments for starting a local media stream, with the callbacks that report the result. */
public class LocalStartArgs extends BaseMediaArgs {
	/**
	 * The success args carry the started stream; the failure args carry the stream and the
	 * exception.
	 */
	private SingleAction<LocalStartSuccessArgs> _onSuccess;
	private SingleAction<LocalStartFailureArgs> _onFailure;

	public SingleAction<LocalStartSuccessArgs> getOnSuccess () { return _onSuccess; }
	public void setOnSuccess (SingleAction<LocalStartSuccessArgs> value) { _onSuccess = value; }
	public SingleAction<LocalStartFailureArgs> getOnFailure () { return _onFailure; }
	public void setOnFailure (SingleAction<LocalStartFailureArgs> value) { _onFailure = value; }

	public LocalStartArgs () {
	}
}
