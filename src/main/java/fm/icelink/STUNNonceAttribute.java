package fm.icelink;

/**
 * NONCE (RFC 5389 15.8): the nonce a server hands out for long-term credentials. The value is UTF-8 text.
 */
class STUNNonceAttribute extends STUNAttribute {
	private String _value;

	public String getValue () {
		return _value;
	}

	public void setValue (String value) {
		_value = value;
	}

	public STUNNonceAttribute (String value) {
		setValue (value);
	}

	public static STUNNonceAttribute fromValueBytes (byte[] valueBytes) {
		// The whole value is the nonce, taken as UTF-8 text with nothing stripped.
		return new STUNNonceAttribute (fm.Encoding.getUTF8 ().getString (valueBytes, 0, valueBytes.length));
	}

	@Override
	byte[] getValueBytes () {
		return fm.Encoding.getUTF8 ().getBytes (_value);
	}

	@Override
	public String toString () {
		return "NONCE " + _value;
	}
}
