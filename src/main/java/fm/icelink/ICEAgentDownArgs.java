/*
 * Describes an agent going down with a reason text and two flags, one for a dead stream and one
 * for a relay failure; the empty constructor leaves the reason null and both flags false.
 */
package fm.icelink;

/** Raised by an ICE agent when it goes down. */
class ICEAgentDownArgs extends fm.Dynamic {
	private String _reason;
	private boolean _deadStreamDetected;
	private boolean _relayFailureDetected;

	public String getReason () { return _reason; }
	public void setReason (String value) { _reason = value; }
	public boolean getDeadStreamDetected () { return _deadStreamDetected; }
	public void setDeadStreamDetected (boolean value) { _deadStreamDetected = value; }
	public boolean getRelayFailureDetected () { return _relayFailureDetected; }
	public void setRelayFailureDetected (boolean value) { _relayFailureDetected = value; }

	public ICEAgentDownArgs () {
	}
}
