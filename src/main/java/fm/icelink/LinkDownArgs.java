/*
 * Carries what a handler learns when a link goes down: an exception and reason text, plus five
 * separate flags for a timeout, a role switch, a dead stream, a relay failure and a newly received
 * offer.
 */
package fm.icelink;

/** Raised when a link goes down, with the reason and what caused it. */
public class LinkDownArgs extends BaseLinkArgs {
	private Exception _exception;
	private String _reason;
	/**
	 * Each flag is its own field and is false until set; nothing here keeps them exclusive, so a
	 * handler should test each flag it cares about rather than assume a single cause.
	 */
	private boolean _timedOut;
	private boolean _isSwitchingRoles;
	private boolean _deadStreamDetected;
	private boolean _relayFailureDetected;
	private boolean _newOfferReceived;

	public Exception getException () { return _exception; }
	public void setException (Exception value) { _exception = value; }
	public String getReason () { return _reason; }
	public void setReason (String value) { _reason = value; }
	public boolean getTimedOut () { return _timedOut; }
	public void setTimedOut (boolean value) { _timedOut = value; }
	public boolean getIsSwitchingRoles () { return _isSwitchingRoles; }
	public void setIsSwitchingRoles (boolean value) { _isSwitchingRoles = value; }
	public boolean getDeadStreamDetected () { return _deadStreamDetected; }
	public void setDeadStreamDetected (boolean value) { _deadStreamDetected = value; }
	public boolean getRelayFailureDetected () { return _relayFailureDetected; }
	public void setRelayFailureDetected (boolean value) { _relayFailureDetected = value; }
	public boolean getNewOfferReceived () { return _newOfferReceived; }
	public void setNewOfferReceived (boolean value) { _newOfferReceived = value; }

	public LinkDownArgs () {
	}
}
