package fm.icelink;

/**
 * A TURN Data indication: data that a peer sent to the allocation, relayed by the server
 * (RFC 5766 10.3).
 */
class STUNDataIndication extends STUNMessage {
	/**
	 * Indications get no response, so the random transaction id drawn by the superclass is never
	 * matched.
	 */
	public STUNDataIndication () {
		super (DataMethod, STUNMessageType.Indication);
	}

	public STUNXorPeerAddressAttribute getXorPeerAddress () {
		return getAttribute (STUNXorPeerAddressAttribute.class);
	}

	public void setXorPeerAddress (STUNXorPeerAddressAttribute value) {
		setAttribute (STUNXorPeerAddressAttribute.class, value);
	}

	public STUNDataAttribute getData () {
		return getAttribute (STUNDataAttribute.class);
	}

	public void setData (STUNDataAttribute value) {
		setAttribute (STUNDataAttribute.class, value);
	}
}
