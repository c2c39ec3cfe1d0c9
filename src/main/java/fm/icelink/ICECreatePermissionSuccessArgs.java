package fm.icelink;

/** Passed when a TURN permission was granted. */
class ICECreatePermissionSuccessArgs extends fm.Dynamic {
	private TransportAddress _remoteAddress;

	public TransportAddress getRemoteAddress () { return _remoteAddress; }
	public void setRemoteAddress (TransportAddress value) { _remoteAddress = value; }

	/**
	 * The remote address stays null until the creator sets it.
	 */
	public ICECreatePermissionSuccessArgs () {
	}
}
