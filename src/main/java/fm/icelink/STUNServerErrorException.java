package fm.icelink;

/**
 * Thrown for a STUN response 500 Server Error, a passing fault of the server.
 */
class STUNServerErrorException extends STUNException {
	private static final long serialVersionUID = 1L;

	public STUNServerErrorException (String message) {
		super (message);
	}

	/**
	 * Needs no message, because Server sends every 500 response with an empty reason.
	 */
	public STUNServerErrorException () {
		this (null);
	}
}
