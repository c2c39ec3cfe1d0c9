package fm.icelink;

/**
 * Thrown for a STUN error response whose code has no exception class; it keeps the code.
 */
class STUNUnknownErrorCodeException extends STUNException {
	private static final long serialVersionUID = 1L;

	private int _errorCode;

	public int getErrorCode () {
		return _errorCode;
	}

	/**
	 * Keeps the raw code, so callers can still act on codes that no exception class covers.
	 */
	public STUNUnknownErrorCodeException (String message, int errorCode) {
		super (message);
		_errorCode = errorCode;
	}
}
