/*
 * Reports a finished disconnect with its reason and an exception; both stay null until their
 * setters are called.
 */
package fm.icelink;

/** Passed once an ICE agent is disconnected. */
class ICEDisconnectCompleteArgs extends fm.Dynamic {
	private String _reason;
	private Exception _exception;

	public String getReason () { return _reason; }
	public void setReason (String value) { _reason = value; }
	public Exception getException () { return _exception; }
	public void setException (Exception value) { _exception = value; }

	public ICEDisconnectCompleteArgs () {
	}
}
