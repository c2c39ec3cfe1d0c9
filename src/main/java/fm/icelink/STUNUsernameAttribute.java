package fm.icelink;

/**
 * USERNAME (RFC 5389 15.3): the user name of the credentials, or "remote:local" ICE user fragments. The value is UTF-8 text.
 */
class STUNUsernameAttribute extends STUNAttribute {
	private String _value;

	public String getValue () {
		return _value;
	}

	public void setValue (String value) {
		_value = value;
	}

	public STUNUsernameAttribute (String value) {
		setValue (value);
	}

	/**
	 * Decodes all of valueBytes as UTF-8.
	 */
	public static STUNUsernameAttribute fromValueBytes (byte[] valueBytes) {
		return new STUNUsernameAttribute (fm.Encoding.getUTF8 ().getString (valueBytes, 0, valueBytes.length));
	}

	@Override
	byte[] getValueBytes () {
		// Server builds the long-term key from this text, so it must match the name the client
		// used.
		return fm.Encoding.getUTF8 ().getBytes (_value);
	}

	@Override
	public String toString () {
		return "USERNAME " + _value;
	}
}
