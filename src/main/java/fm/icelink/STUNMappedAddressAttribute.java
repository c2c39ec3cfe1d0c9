package fm.icelink;

import fm.BitAssistant;

import java.net.InetAddress;

/**
 * MAPPED-ADDRESS (RFC 5389 15.1): an IPv4 or IPv6 address and a port. The XOR address attributes
 * and ALTERNATE-SERVER extend it; the XOR ones, made with a transaction id, XOR the port and
 * address with the magic cookie (and, for IPv6, the transaction id).
 */
class STUNMappedAddressAttribute extends STUNAttribute {
	private String _ipAddress;
	private int _port;
	private byte[] _transactionId;

	public String getIPAddress () {
		return _ipAddress;
	}

	public void setIPAddress (String value) {
		_ipAddress = value;
	}

	public int getPort () {
		return _port;
	}

	public void setPort (int value) {
		_port = value;
	}

	public STUNMappedAddressAttribute (String ipAddress, int port) {
		this (ipAddress, port, null);
	}

	/** With a transaction id the address is XORed on the wire. */
	STUNMappedAddressAttribute (String ipAddress, int port, byte[] transactionId) {
		setIPAddress (ipAddress);
		setPort (port);
		_transactionId = transactionId;
	}

	public static STUNMappedAddressAttribute fromValueBytes (byte[] valueBytes) {
		STUNMappedAddressAttribute attribute = new STUNMappedAddressAttribute (null, 0);
		attribute.read (valueBytes);
		return attribute;
	}

	/** Reads a value: a zero byte, the family (1 IPv4, 2 IPv6), the port, the address. */
	void read (byte[] valueBytes) {
		// Byte 0 must be zero. Any other family throws rather than giving null.
		if (valueBytes[0] != 0 || (valueBytes[1] != 1 && valueBytes[1] != 2)) {
			throw new IllegalArgumentException ("Unknown address family.");
		}
		byte[] port = BitAssistant.subArray (valueBytes, 2, 2);
		// 4 address bytes for IPv4, 16 for IPv6.
		byte[] address = BitAssistant.subArray (valueBytes, 4, valueBytes[1] == 1 ? 4 : 16);
		// The XOR works in place and must come before the reads below, so that the port and
		// address come out plain.
		if (_transactionId != null) {
			xorPort (port, _transactionId);
			xorIPAddress (address, _transactionId);
		}
		try {
			setIPAddress (InetAddress.getByAddress (address).getHostAddress ());
		} catch (Exception ex) {
			throw new IllegalArgumentException (ex);
		}
		// The port is 16 bits unsigned, 0 to 65535.
		setPort (BitAssistant.toIntegerFromShortNetwork (port, 0));
	}

	@Override
	byte[] getValueBytes () {
		// A value that is not an IP address, such as a host name or null, is written as the blank
		// IPv4 address. The clone keeps the in-place XOR below from changing the shared blank
		// bytes.
		byte[] address = getBlankIPv4AddressBytes ().clone ();
		try {
			if (TransportAddress.isIPAddress (_ipAddress)) {
				address = InetAddress.getByName (_ipAddress).getAddress ();
			}
		} catch (Exception ex) {
		}
		byte[] port = BitAssistant.getShortBytesFromIntegerNetwork (_port);
		// XORed in place, so the copies below take the XORed bytes.
		if (_transactionId != null) {
			xorPort (port, _transactionId);
			xorIPAddress (address, _transactionId);
		}
		byte[] value = new byte[4 + address.length];
		// The family comes from the address length: 1 for 4 bytes, 2 for 16. Byte 0 stays zero.
		value[1] = (byte)(address.length == 4 ? 1 : 2);
		BitAssistant.copy (port, 0, value, 2, 2);
		BitAssistant.copy (address, 0, value, 4, address.length);
		return value;
	}

	@Override
	public String toString () {
		return fm.StringExtensions.format ("{0} {1}:{2}", getClass ().getSimpleName (), _ipAddress, fm.IntegerExtensions.toString (_port));
	}
}
