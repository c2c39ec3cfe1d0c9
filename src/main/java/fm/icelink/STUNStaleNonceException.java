package fm.icelink;

/**
 * Thrown for a STUN response 438 Stale Nonce; it keeps the new nonce (and realm) to send the request again with.
 */
class STUNStaleNonceException extends STUNException {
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

	public STUNStaleNonceException (String message) {
		super (message);
	}

	public STUNStaleNonceException () {
		this (null);
	}

	@Override
	void readResponse (STUNMessage response) {
		setNonce (response.getNonce ());
		setRealm (response.getRealm ());
	}
}
