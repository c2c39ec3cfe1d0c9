/*
 * Keeps the SOFTWARE text as a string, decoded from the whole value as UTF-8 and encoded back the
 * same way when written.
 */
package fm.icelink;

/**
 * SOFTWARE (RFC 5389 15.10): the name of the agent's software. The value is UTF-8 text.
 */
class STUNSoftwareAttribute extends STUNAttribute {
	private String _value;

	public String getValue () {
		return _value;
	}

	public void setValue (String value) {
		_value = value;
	}

	public STUNSoftwareAttribute (String value) {
		setValue (value);
	}

	public static STUNSoftwareAttribute fromValueBytes (byte[] valueBytes) {
		return new STUNSoftwareAttribute (fm.Encoding.getUTF8 ().getString (valueBytes, 0, valueBytes.length));
	}

	@Override
	byte[] getValueBytes () {
		// The byte length, not the character count, sets the attribute length; multi-byte
		// characters make it longer.
		return fm.Encoding.getUTF8 ().getBytes (_value);
	}

	@Override
	public String toString () {
		return "SOFTWARE " + _value;
	}
}
