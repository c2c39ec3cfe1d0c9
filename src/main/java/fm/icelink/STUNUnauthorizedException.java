package fm.icelink;

/**
 * Thrown for a STUN response 401 Unauthorized; it keeps the realm and nonce that the server asks the credentials to be sent with.
 */
class STUNUnauthorizedException extends STUNException {
	private static final long serialVersionUID = 1L;

	private STUNNonceAttribute _nonce;
	private STUNRealmAttribute _realm;

	public STUNNonceAttribute getNonce () {
		return _nonce;
	}

	public void setNonce (STUNNonceAttribute value) {
		_nonce = value;
	}

	public STUNRealmAttribute getRealm () {
		return _realm;
	}

	public void setRealm (STUNRealmAttribute value) {
		_realm = value;
	}

	public STUNUnauthorizedException (String message) {
		super (message);
	}

	public STUNUnauthorizedException () {
		this (null);
	}

	@Override
	void readResponse (STUNMessage response) {
		setNonce (response.getNonce ());
		setRealm (response.getRealm ());
	}
}
