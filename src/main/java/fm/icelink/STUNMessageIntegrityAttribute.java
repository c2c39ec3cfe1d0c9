package fm.icelink;

import fm.BitAssistant;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * MESSAGE-INTEGRITY (RFC 5389 15.4): the HMAC-SHA1 of the message before it, keyed with the
 * short-term (password) or long-term (MD5 of user:realm:password) key of STUN. A sent one is
 * made with its key; a received one keeps the message bytes before it, to be checked with a key.
 */
class STUNMessageIntegrityAttribute extends STUNAttribute {
	private byte[] _key;
	/**
	 * 20 bytes, the size of an HMAC-SHA1.
	 */
	private byte[] _hmac = new byte[20];
	private byte[] _messageBytes;

	public STUNMessageIntegrityAttribute (byte[] key) {
		_key = key;
	}

	public static STUNMessageIntegrityAttribute fromValueBytes (byte[] valueBytes, byte[] messageBytes) {
		STUNMessageIntegrityAttribute attribute = new STUNMessageIntegrityAttribute (null);
		// A received HMAC is kept as read, with the bytes before it, until isValid is given a key.
		attribute._hmac = valueBytes;
		attribute._messageBytes = messageBytes;
		return attribute;
	}

	/**
	 * The HMAC of the message bytes before the attribute, with the header's length set to take in
	 * the attribute (24 bytes).
	 */
	static byte[] compute (byte[] key, byte[] messageBytes) {
		byte[] bytes = messageBytes.clone ();
		// The length takes in the attribute: 4 header bytes plus 20. For example, 32 bytes before
		// it give 36. The clone leaves the caller's bytes unchanged.
		BitAssistant.copy (BitAssistant.getShortBytesFromIntegerNetwork (bytes.length - 20 + 24), 0, bytes, 2, 2);
		try {
			Mac mac = Mac.getInstance ("HmacSHA1");
			mac.init (new SecretKeySpec (key, "HmacSHA1"));
			return mac.doFinal (bytes);
		} catch (Exception ex) {
			// A missing HmacSHA1 algorithm or an unusable key comes out as an unchecked exception.
			throw new RuntimeException (ex);
		}
	}

	/** Signs the message bytes that go before it with its key. */
	void sign (byte[] messageBytes) {
		// Kept so that isValid also works on a sent message.
		_messageBytes = messageBytes;
		// Without a key, the HMAC is left as it was.
		if (_key != null) {
			_hmac = compute (_key, messageBytes);
		}
	}

	/** True when the HMAC is that of the message made with this key. */
	public boolean isValid (byte[] key) {
		// False when there are no message bytes or no key.
		return _messageBytes != null && key != null && BitAssistant.sequencesAreEqual (compute (key, _messageBytes), _hmac);
	}

	@Override
	byte[] getValueBytes () {
		return _hmac;
	}

	@Override
	public String toString () {
		return "MESSAGE-INTEGRITY " + BitAssistant.getHexString (_hmac);
	}
}
