package fm.icelink;

/**
 * REALM (RFC 5389 15.7): the realm of a server's long-term credentials. The value is UTF-8 text.
 */
class STUNRealmAttribute extends STUNAttribute {
	private String _value;

	public String getValue () {
		return _value;
	}

	public void setValue (String value) {
		_value = value;
	}

	public STUNRealmAttribute (String value) {
		setValue (value);
	}

	public static STUNRealmAttribute fromValueBytes (byte[] valueBytes) {
		// The whole value is the realm as UTF-8. It goes into the long-term key of
		// MESSAGE-INTEGRITY.
		return new STUNRealmAttribute (fm.Encoding.getUTF8 ().getString (valueBytes, 0, valueBytes.length));
	}

	@Override
	byte[] getValueBytes () {
		return fm.Encoding.getUTF8 ().getBytes (_value);
	}

	@Override
	public String toString () {
		return "REALM " + _value;
	}
}
