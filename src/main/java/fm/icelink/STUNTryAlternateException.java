package fm.icelink;

/**
 * Thrown for a STUN response 300 Try Alternate; it keeps the ALTERNATE-SERVER to use instead.
 */
class STUNTryAlternateException extends STUNException {
	private static final long serialVersionUID = 1L;

	private STUNAlternateServerAttribute _alternateServer;

	public STUNAlternateServerAttribute getAlternateServer () {
		return _alternateServer;
	}

	public void setAlternateServer (STUNAlternateServerAttribute value) {
		_alternateServer = value;
	}

	public STUNTryAlternateException (String message) {
		super (message);
	}

	public STUNTryAlternateException () {
		this (null);
	}

	@Override
	void readResponse (STUNMessage response) {
		setAlternateServer (response.getAttribute (STUNAlternateServerAttribute.class));
	}
}
