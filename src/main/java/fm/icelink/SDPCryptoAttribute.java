package fm.icelink;

import fm.BitAssistant;
import fm.Convert;

/**
 * The "a=crypto" attribute of SDES (RFC 4568): a tag, an {@link SDPCryptoSuite} and the inline
 * SRTP master key and salt. Every suite used here has a 16-byte key and a 14-byte salt.
 */
public class SDPCryptoAttribute extends SDPAttribute {
	private static final int keyLength = 16;

	private int _tag;
	private String _cryptoSuite;
	private byte[] _key;
	private byte[] _salt;

	public int getTag () { return _tag; }
	public void setTag (int value) { _tag = value; }
	public String getCryptoSuite () { return _cryptoSuite; }
	public byte[] getKey () { return _key; }
	public byte[] getSalt () { return _salt; }

	public SDPCryptoAttribute (int tag, String cryptoSuite) {
		super ("crypto");
		_tag = tag;
		_cryptoSuite = cryptoSuite;
	}

	/** Sets the master key and salt; returns this attribute. */
	public SDPCryptoAttribute setKeySalt (byte[] key, byte[] salt) {
		_key = key;
		_salt = salt;
		return this;
	}

	/** "tag suite inline:" and the base64 of the key followed by the salt. */
	@Override
	public String getValue () {
		// setKeySalt must have been called first. Key and salt are joined, key first, before
		// base64 encoding.
		byte[] keySalt = new byte[_key.length + _salt.length];
		BitAssistant.copy (_key, 0, keySalt, 0, _key.length);
		BitAssistant.copy (_salt, 0, keySalt, _key.length, _salt.length);
		return fm.StringExtensions.format ("{0} {1} inline:{2}", _tag, _cryptoSuite, Convert.toBase64String (keySalt));
	}

	/** Reads the first inline key; its lifetime and MKI, and any session parameters, are skipped. */
	static SDPCryptoAttribute fromParts (String[] parts) {
		// Fewer than three fields throws here, and parse wraps that error.
		if (!parts[2].startsWith ("inline:")) {
			throw new IllegalArgumentException ("Crypto key parameters must be inline.");
		}
		// The base64 text ends at the first "|" (lifetime or MKI) or ";" (a further key).
		// "inline:ABC|2^20|1:4" gives "ABC".
		String keySalt = parts[2].substring (7).split ("[|;]")[0];
		byte[] bytes = Convert.fromBase64String (keySalt);
		// More than 16 bytes are needed so the salt is not empty. The first 16 bytes are the key
		// and the rest is the salt, so 30 bytes split into 16 and 14.
		if (bytes.length <= keyLength) {
			throw new IllegalArgumentException ("Crypto key parameters are too short.");
		}
		return new SDPCryptoAttribute (Integer.parseInt (parts[0]), parts[1]).setKeySalt (BitAssistant.subArray (bytes, 0, keyLength), BitAssistant.subArray (bytes, keyLength));
	}
}
