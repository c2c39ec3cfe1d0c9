package fm.icelink;

/**
 * A TURN-TCP Connect request, which asks the server to open a TCP connection to a peer
 * (RFC 6062 4.3).
 */
class STUNConnectRequest extends STUNMessage {
	public STUNConnectRequest () {
		super (ConnectMethod, STUNMessageType.Request);
	}

	public STUNXorPeerAddressAttribute getXorPeerAddress () {
		return getAttribute (STUNXorPeerAddressAttribute.class);
	}

	/**
	 * XOR-PEER-ADDRESS names the peer the server is to connect to (RFC 6062 4.3).
	 */
	public void setXorPeerAddress (STUNXorPeerAddressAttribute value) {
		setAttribute (STUNXorPeerAddressAttribute.class, value);
	}
}
