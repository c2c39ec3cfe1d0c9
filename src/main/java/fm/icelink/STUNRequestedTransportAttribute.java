package fm.icelink;

/**
 * REQUESTED-TRANSPORT (RFC 5766 14.7): the IP protocol number of the relayed transport, then
 * three reserved bytes.
 */
class STUNRequestedTransportAttribute extends STUNAttribute {
	private int _protocol;

	/** The protocol number of UDP, 17. */
	public static int getUdpProtocol () {
		return 17;
	}

	public int getProtocol () {
		return _protocol;
	}

	public void setProtocol (int value) {
		_protocol = value;
	}

	public STUNRequestedTransportAttribute (int protocol) {
		setProtocol (protocol);
	}

	public static STUNRequestedTransportAttribute fromValueBytes (byte[] valueBytes) {
		// Only the protocol byte is read. The three reserved bytes are ignored.
		return new STUNRequestedTransportAttribute (valueBytes[0] & 0xFF);
	}

	@Override
	byte[] getValueBytes () {
		// Only the low 8 bits of the protocol are written, and the reserved bytes are zero.
		return new byte[] { (byte)_protocol, 0, 0, 0 };
	}

	@Override
	public String toString () {
		return "REQUESTED-TRANSPORT " + _protocol;
	}
}
