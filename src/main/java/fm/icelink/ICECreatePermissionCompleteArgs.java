package fm.icelink;

/** Passed once a TURN permission request is over. */
class ICECreatePermissionCompleteArgs extends fm.Dynamic {
	private TransportAddress _remoteAddress;

	public TransportAddress getRemoteAddress () { return _remoteAddress; }
	public void setRemoteAddress (TransportAddress value) { _remoteAddress = value; }

	/**
	 * The remote address stays null until set after construction.
	 */
	public ICECreatePermissionCompleteArgs () {
	}
}
