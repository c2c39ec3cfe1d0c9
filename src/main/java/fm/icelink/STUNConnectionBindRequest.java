package fm.icelink;

/**
 * A TURN-TCP ConnectionBind request, sent on a new client connection to join it to a peer
 * connection by its id (RFC 6062 4.4).
 */
class STUNConnectionBindRequest extends STUNMessage {
	public STUNConnectionBindRequest () {
		super (ConnectionBindMethod, STUNMessageType.Request);
	}

	public STUNConnectionIdAttribute getConnectionId () {
		return getAttribute (STUNConnectionIdAttribute.class);
	}

	/**
	 * Carries the CONNECTION-ID from a Connect response or ConnectionAttempt indication, joining
	 * this connection to that peer.
	 */
	public void setConnectionId (STUNConnectionIdAttribute value) {
		setAttribute (STUNConnectionIdAttribute.class, value);
	}
}
