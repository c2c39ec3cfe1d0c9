package fm.icelink;

/**
 * XOR-PEER-ADDRESS (RFC 5766 14.3): a peer's address, as seen from the TURN server.
 */
class STUNXorPeerAddressAttribute extends STUNMappedAddressAttribute {
	public STUNXorPeerAddressAttribute (String ipAddress, int port, byte[] transactionId) {
		super (ipAddress, port, transactionId);
	}

	public static STUNXorPeerAddressAttribute fromValueBytes (byte[] valueBytes, byte[] transactionId) {
		// Built empty with the transaction id first, since read needs it to undo the XOR of an
		// IPv6 address.
		STUNXorPeerAddressAttribute attribute = new STUNXorPeerAddressAttribute (null, 0, transactionId);
		attribute.read (valueBytes);
		return attribute;
	}
}
