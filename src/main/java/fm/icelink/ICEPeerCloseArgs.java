package fm.icelink;

/** Raised when the peer closes, with its reason. */
class ICEPeerCloseArgs extends fm.Dynamic {
	private String _reason;

	public String getReason () { return _reason; }
	public void setReason (String value) { _reason = value; }

	/**
	 * The reason stays null until setReason.
	 */
	public ICEPeerCloseArgs () {
	}
}
