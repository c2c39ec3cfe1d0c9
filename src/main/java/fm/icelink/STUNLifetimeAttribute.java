/*
 * Holds a TURN allocation lifetime in seconds and converts it to and from its four-byte value in
 * network order.
 */
package fm.icelink;

import fm.BitAssistant;

/**
 * LIFETIME (RFC 5766 14.2): the seconds a TURN allocation lasts without a refresh.
 */
class STUNLifetimeAttribute extends STUNAttribute {
	private int _lifetime;

	public int getLifetime () {
		return _lifetime;
	}

	public void setLifetime (int value) {
		_lifetime = value;
	}

	public STUNLifetimeAttribute (int lifetime) {
		setLifetime (lifetime);
	}

	public static STUNLifetimeAttribute fromValueBytes (byte[] valueBytes) {
		// Reads the first four value bytes in network order, so 600 seconds arrives as 00 00 02
		// 58.
		return new STUNLifetimeAttribute (BitAssistant.toIntegerNetwork (valueBytes, 0));
	}

	@Override
	byte[] getValueBytes () {
		return BitAssistant.getIntegerBytesNetwork (_lifetime);
	}

	@Override
	public String toString () {
		return "LIFETIME " + _lifetime;
	}
}
