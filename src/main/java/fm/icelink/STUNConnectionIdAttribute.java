/*
 * Holds a TURN-TCP connection id and converts it to and from its four-byte value in network order.
 */
package fm.icelink;

import fm.BitAssistant;

/**
 * CONNECTION-ID (RFC 6062 6.2.1): the id of a TURN-TCP peer connection.
 */
class STUNConnectionIdAttribute extends STUNAttribute {
	private long _connectionId;

	public long getConnectionId () {
		return _connectionId;
	}

	public void setConnectionId (long value) {
		_connectionId = value;
	}

	public STUNConnectionIdAttribute (long connectionId) {
		setConnectionId (connectionId);
	}

	public static STUNConnectionIdAttribute fromValueBytes (byte[] valueBytes) {
		// Reads the first four value bytes in network order into a long.
		return new STUNConnectionIdAttribute (BitAssistant.toLongFromIntegerNetwork (valueBytes, 0));
	}

	@Override
	byte[] getValueBytes () {
		// Writes the id back as four bytes in network order.
		return BitAssistant.getIntegerBytesFromLongNetwork (_connectionId);
	}

	@Override
	public String toString () {
		return "CONNECTION-ID " + _connectionId;
	}
}
