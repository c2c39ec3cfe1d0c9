package fm.icelink;

/**
 * ALTERNATE-SERVER (RFC 5389 15.11): the server that a 300 Try Alternate response points to.
 */
class STUNAlternateServerAttribute extends STUNMappedAddressAttribute {
	public STUNAlternateServerAttribute (String ipAddress, int port) {
		super (ipAddress, port);
	}

	public static STUNAlternateServerAttribute fromValueBytes (byte[] valueBytes) {
		// Built empty, then filled by read, since ALTERNATE-SERVER shares the MAPPED-ADDRESS value
		// layout.
		STUNAlternateServerAttribute attribute = new STUNAlternateServerAttribute (null, 0);
		attribute.read (valueBytes);
		return attribute;
	}
}
