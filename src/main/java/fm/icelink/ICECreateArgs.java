/*
 * Holds the success, failure and completion callbacks for creating an offer or answer; unlike
 * ICEAcceptArgs it takes no input value, and its constructor leaves all three callbacks null until
 * their setters run.
 */
package fm.icelink;

/** Arguments for creating the local offer or answer of an ICE agent. */
class ICECreateArgs extends fm.Dynamic {
	private fm.SingleAction<ICECreateSuccessArgs> _onSuccess;
	private fm.SingleAction<ICECreateFailureArgs> _onFailure;
	private fm.SingleAction<ICECreateCompleteArgs> _onComplete;

	public fm.SingleAction<ICECreateSuccessArgs> getOnSuccess () { return _onSuccess; }
	public void setOnSuccess (fm.SingleAction<ICECreateSuccessArgs> value) { _onSuccess = value; }
	public fm.SingleAction<ICECreateFailureArgs> getOnFailure () { return _onFailure; }
	public void setOnFailure (fm.SingleAction<ICECreateFailureArgs> value) { _onFailure = value; }
	public fm.SingleAction<ICECreateCompleteArgs> getOnComplete () { return _onComplete; }
	public void setOnComplete (fm.SingleAction<ICECreateCompleteArgs> value) { _onComplete = value; }

	public ICECreateArgs () {
	}
}
