/*
 * Carries a list of attribute types, each packed as two network-order bytes: parsing turns each
 * pair into an int and writing does the reverse, so a written value is twice as long as the array.
 */
package fm.icelink;

import fm.BitAssistant;

/**
 * UNKNOWN-ATTRIBUTES (RFC 5389 15.9): the types of the attributes that made a server answer
 * 420 Unknown Attribute, two bytes each.
 */
class STUNUnknownAttributesAttribute extends STUNAttribute {
	private int[] _types;

	public int[] getTypes () {
		return _types;
	}

	public void setTypes (int[] value) {
		_types = value;
	}

	public STUNUnknownAttributesAttribute (int[] types) {
		setTypes (types);
	}

	public static STUNUnknownAttributesAttribute fromValueBytes (byte[] valueBytes) {
		// An odd byte count drops the last byte: a 5-byte value gives 2 types.
		int[] types = new int[valueBytes.length / 2];
		for (int i = 0; i < types.length; i++) {
			types[i] = BitAssistant.toIntegerFromShortNetwork (valueBytes, i * 2);
		}
		return new STUNUnknownAttributesAttribute (types);
	}

	@Override
	byte[] getValueBytes () {
		byte[] value = new byte[_types.length * 2];
		for (int i = 0; i < _types.length; i++) {
			BitAssistant.copy (BitAssistant.getShortBytesFromIntegerNetwork (_types[i]), 0, value, i * 2, 2);
		}
		return value;
	}

	@Override
	public String toString () {
		return "UNKNOWN-ATTRIBUTES " + java.util.Arrays.toString (_types);
	}
}
