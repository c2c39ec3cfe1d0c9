package fm.icelink;

/**
 * XOR-RELAYED-ADDRESS (RFC 5766 14.5): the relayed transport address that a TURN server allocated.
 */
class STUNXorRelayedAddressAttribute extends STUNMappedAddressAttribute {
	public STUNXorRelayedAddressAttribute (String ipAddress, int port, byte[] transactionId) {
		super (ipAddress, port, transactionId);
	}

	public static STUNXorRelayedAddressAttribute fromValueBytes (byte[] valueBytes, byte[] transactionId) {
		// Built empty with the transaction id first, since read needs it to undo the XOR of an
		// IPv6 address.
		STUNXorRelayedAddressAttribute attribute = new STUNXorRelayedAddressAttribute (null, 0, transactionId);
		attribute.read (valueBytes);
		return attribute;
	}
}
