package fm.icelink;

/** Passed when a TURN permission was refused or timed out. */
class ICECreatePermissionFailureArgs extends fm.Dynamic {
	private TransportAddress _remoteAddress;
	private Exception _exception;

	public TransportAddress getRemoteAddress () { return _remoteAddress; }
	public void setRemoteAddress (TransportAddress value) { _remoteAddress = value; }
	public Exception getException () { return _exception; }
	public void setException (Exception value) { _exception = value; }

	/**
	 * Both the remote address and the exception start null and are filled through setters.
	 */
	public ICECreatePermissionFailureArgs () {
	}
}
