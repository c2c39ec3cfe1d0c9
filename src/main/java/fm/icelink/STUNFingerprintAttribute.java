package fm.icelink;

import fm.BitAssistant;

import java.util.zip.CRC32;

/**
 * FINGERPRINT (RFC 5389 15.5): the CRC-32 of the message before it, XORed with 0x5354554E, which
 * tells STUN apart from other packets on the same port. It is the last attribute.
 */
class STUNFingerprintAttribute extends STUNAttribute {
	private long _value;

	public STUNFingerprintAttribute () {
	}

	/** Reads the value; throws when it is not the fingerprint of the message bytes before it. */
	public static STUNFingerprintAttribute fromValueBytes (byte[] valueBytes, byte[] messageBytes) throws Exception {
		STUNFingerprintAttribute attribute = new STUNFingerprintAttribute ();
		attribute._value = BitAssistant.toLongFromIntegerNetwork (valueBytes, 0);
		// Without message bytes, the value is taken unchecked.
		if (messageBytes != null && attribute._value != compute (messageBytes)) {
			throw new Exception ("FINGERPRINT does not match the message.");
		}
		return attribute;
	}

	/**
	 * The fingerprint of the message bytes before the attribute, with the header's length set to
	 * take in the attribute (8 bytes).
	 */
	static long compute (byte[] messageBytes) {
		// Cloned so that rewriting the length leaves the caller's bytes unchanged.
		byte[] bytes = messageBytes.clone ();
		// For example, 44 bytes before it give a length of 32: 24 bytes of attributes plus this
		// attribute's 8. The field is rewritten because a signing prefix carries length 0 and a
		// parsed prefix carries the whole message's length.
		BitAssistant.copy (BitAssistant.getShortBytesFromIntegerNetwork (bytes.length - 20 + 8), 0, bytes, 2, 2);
		CRC32 crc = new CRC32 ();
		crc.update (bytes);
		return crc.getValue () ^ 0x5354554EL;
	}

	/** Takes the fingerprint of the message bytes that go before it. */
	void sign (byte[] messageBytes) {
		_value = compute (messageBytes);
	}

	@Override
	byte[] getValueBytes () {
		return BitAssistant.getIntegerBytesFromLongNetwork (_value);
	}

	@Override
	public String toString () {
		return "FINGERPRINT " + _value;
	}
}
