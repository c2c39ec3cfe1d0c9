package fm.icelink;

/**
 * A TURN Send indication: data for the server to relay to a peer (RFC 5766 10.1).
 */
class STUNSendIndication extends STUNMessage {
	/**
	 * Send indications get no response (RFC 5389 7.3), so nothing waits on this message's
	 * transaction.
	 */
	public STUNSendIndication () {
		super (SendMethod, STUNMessageType.Indication);
	}

	public STUNXorPeerAddressAttribute getXorPeerAddress () {
		return getAttribute (STUNXorPeerAddressAttribute.class);
	}

	public void setXorPeerAddress (STUNXorPeerAddressAttribute value) {
		setAttribute (STUNXorPeerAddressAttribute.class, value);
	}

	/**
	 * The bytes for the server to relay to the peer named by XOR-PEER-ADDRESS.
	 */
	public STUNDataAttribute getData () {
		return getAttribute (STUNDataAttribute.class);
	}

	public void setData (STUNDataAttribute value) {
		setAttribute (STUNDataAttribute.class, value);
	}
}
