package fm.icelink;

import fm.BitAssistant;
import fm.ByteCollection;

/**
 * ERROR-CODE (RFC 5389 15.6): the error of an error response, a code from 300 to 699 (its
 * hundreds in one byte, the rest in the next) and a reason phrase.
 */
class STUNErrorCodeAttribute extends STUNAttribute {
	private int _code;
	private String _reason;

	public int getCode () {
		return _code;
	}

	public void setCode (int value) {
		_code = value;
	}

	public String getReason () {
		return _reason;
	}

	public void setReason (String value) {
		_reason = value;
	}

	public STUNErrorCodeAttribute (int code, String reason) {
		setCode (code);
		setReason (reason);
	}

	public static STUNErrorCodeAttribute fromValueBytes (byte[] valueBytes) {
		// The class is the low 3 bits of byte 2 and the number is byte 3. The reason starts at
		// byte 4. For example, bytes 4 and 38 give 438.
		return new STUNErrorCodeAttribute ((valueBytes[2] & 0x07) * 100 + (valueBytes[3] & 0xFF),
			fm.Encoding.getUTF8 ().getString (valueBytes, 4, valueBytes.length - 4));
	}

	@Override
	byte[] getValueBytes () {
		ByteCollection value = new ByteCollection ();
		// Bytes 0 and 1 are reserved zeros. A code of 438 is written as 4 then 38.
		value.addRange (new byte[] { 0, 0, (byte)(_code / 100), (byte)(_code % 100) });
		// A null reason adds no text after the 4 code bytes.
		if (_reason != null) {
			value.addRange (fm.Encoding.getUTF8 ().getBytes (_reason));
		}
		return value.toArray ();
	}

	@Override
	public String toString () {
		return "ERROR-CODE " + _code + " " + _reason;
	}
}
