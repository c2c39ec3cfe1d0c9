package fm.icelink;

/**
 * Thrown for a TURN-TCP response 447 Connection Timeout or Failure: the server could not reach the peer (RFC 6062).
 */
class STUNConnectionTimeoutOrFailureException extends STUNException {
	private static final long serialVersionUID = 1L;

	/**
	 * STUNException builds this for code 447 through this (String) constructor, passing the reason
	 * phrase.
	 */
	public STUNConnectionTimeoutOrFailureException (String message) {
		super (message);
	}

	public STUNConnectionTimeoutOrFailureException () {
		this (null);
	}
}
