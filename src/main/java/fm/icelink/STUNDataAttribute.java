/*
 * Wraps the raw payload bytes of a TURN DATA attribute, using the same array both ways.
 */
package fm.icelink;

/**
 * DATA (RFC 5766 14.4): the application data of a Send or Data indication.
 */
class STUNDataAttribute extends STUNAttribute {
	private byte[] _data;

	public byte[] getData () {
		return _data;
	}

	public void setData (byte[] value) {
		_data = value;
	}

	public STUNDataAttribute (byte[] data) {
		setData (data);
	}

	public static STUNDataAttribute fromValueBytes (byte[] valueBytes) {
		return new STUNDataAttribute (valueBytes);
	}

	@Override
	byte[] getValueBytes () {
		// Returns the held array itself, so changes a caller makes to it change the attribute.
		return _data;
	}

	@Override
	public String toString () {
		return "DATA " + _data.length + " bytes";
	}
}
