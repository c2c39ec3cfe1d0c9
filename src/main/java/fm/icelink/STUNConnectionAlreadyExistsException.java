package fm.icelink;

/**
 * Thrown for a TURN-TCP response 446 Connection Already Exists (RFC 6062).
 */
class STUNConnectionAlreadyExistsException extends STUNException {
	private static final long serialVersionUID = 1L;

	public STUNConnectionAlreadyExistsException (String message) {
		super (message);
	}

	public STUNConnectionAlreadyExistsException () {
		// A null message, for callers with nothing to add.
		this (null);
	}
}
