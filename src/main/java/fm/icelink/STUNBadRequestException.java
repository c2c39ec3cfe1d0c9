package fm.icelink;

/**
 * Thrown for a malformed STUN request, or one a server answers with 400 Bad Request.
 */
class STUNBadRequestException extends STUNException {
	private static final long serialVersionUID = 1L;

	public STUNBadRequestException (String message) {
		super (message);
	}

	public STUNBadRequestException () {
		// A null message, for callers with nothing to add.
		this (null);
	}
}
