/*
 * Pairs the remote transport address that a permission is requested for with success, failure and
 * completion callbacks. The constructor stores the address, and the callbacks stay null until set.
 * The success, failure and completion argument types each hold a remote address too, so a handler
 * can tell which request a result belongs to.
 */
package fm.icelink;

/** Arguments for asking a TURN server to permit traffic from a remote address. */
class ICECreatePermissionArgs extends fm.Dynamic {
	private TransportAddress _remoteAddress;
	private fm.SingleAction<ICECreatePermissionSuccessArgs> _onSuccess;
	private fm.SingleAction<ICECreatePermissionFailureArgs> _onFailure;
	private fm.SingleAction<ICECreatePermissionCompleteArgs> _onComplete;

	public TransportAddress getRemoteAddress () { return _remoteAddress; }
	public void setRemoteAddress (TransportAddress value) { _remoteAddress = value; }
	public fm.SingleAction<ICECreatePermissionSuccessArgs> getOnSuccess () { return _onSuccess; }
	public void setOnSuccess (fm.SingleAction<ICECreatePermissionSuccessArgs> value) { _onSuccess = value; }
	public fm.SingleAction<ICECreatePermissionFailureArgs> getOnFailure () { return _onFailure; }
	public void setOnFailure (fm.SingleAction<ICECreatePermissionFailureArgs> value) { _onFailure = value; }
	public fm.SingleAction<ICECreatePermissionCompleteArgs> getOnComplete () { return _onComplete; }
	public void setOnComplete (fm.SingleAction<ICECreatePermissionCompleteArgs> value) { _onComplete = value; }

	public ICECreatePermissionArgs (TransportAddress remoteAddress) {
		setRemoteAddress (remoteAddress);
	}
}
