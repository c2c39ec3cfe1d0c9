/*
 * Holds a disconnect reason, set by the constructor, and a single completion callback; there is no
 * separate success or failure callback.
 */
package fm.icelink;

/** Arguments for disconnecting an ICE agent, with the reason. */
class ICEDisconnectArgs extends fm.Dynamic {
	private String _reason;
	private fm.SingleAction<ICEDisconnectCompleteArgs> _onComplete;

	public String getReason () { return _reason; }
	public void setReason (String value) { _reason = value; }
	public fm.SingleAction<ICEDisconnectCompleteArgs> getOnComplete () { return _onComplete; }
	public void setOnComplete (fm.SingleAction<ICEDisconnectCompleteArgs> value) { _onComplete = value; }

	public ICEDisconnectArgs (String reason) {
		setReason (reason);
	}
}
