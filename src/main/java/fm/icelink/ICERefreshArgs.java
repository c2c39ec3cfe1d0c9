/*
 * Holds success, failure and completion callbacks for a refresh, which takes no input values. Of
 * the three argument types, only the failure one carries data, an exception; the success and
 * completion ones are empty.
 */
package fm.icelink;

/** Arguments for refreshing a TURN allocation. */
class ICERefreshArgs extends fm.Dynamic {
	private fm.SingleAction<ICERefreshSuccessArgs> _onSuccess;
	private fm.SingleAction<ICERefreshFailureArgs> _onFailure;
	private fm.SingleAction<ICERefreshCompleteArgs> _onComplete;

	public fm.SingleAction<ICERefreshSuccessArgs> getOnSuccess () { return _onSuccess; }
	public void setOnSuccess (fm.SingleAction<ICERefreshSuccessArgs> value) { _onSuccess = value; }
	public fm.SingleAction<ICERefreshFailureArgs> getOnFailure () { return _onFailure; }
	public void setOnFailure (fm.SingleAction<ICERefreshFailureArgs> value) { _onFailure = value; }
	public fm.SingleAction<ICERefreshCompleteArgs> getOnComplete () { return _onComplete; }
	public void setOnComplete (fm.SingleAction<ICERefreshCompleteArgs> value) { _onComplete = value; }

	public ICERefreshArgs () {
	}
}
