package fm.icelink;

/**
 * XOR-MAPPED-ADDRESS (RFC 5389 15.2): the address a server saw a request come from, XORed so that NATs that rewrite addresses in payloads leave it alone.
 */
class STUNXorMappedAddressAttribute extends STUNMappedAddressAttribute {
	public STUNXorMappedAddressAttribute (String ipAddress, int port, byte[] transactionId) {
		super (ipAddress, port, transactionId);
	}

	public static STUNXorMappedAddressAttribute fromValueBytes (byte[] valueBytes, byte[] transactionId) {
		// The transaction id must be set before read, because an IPv6 address is XORed with the
		// magic cookie and the transaction id.
		STUNXorMappedAddressAttribute attribute = new STUNXorMappedAddressAttribute (null, 0, transactionId);
		attribute.read (valueBytes);
		return attribute;
	}
}
