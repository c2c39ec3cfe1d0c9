package fm.icelink;

/** The SRTP crypto suites of the "a=crypto" attribute (RFC 4568), and their {@link EncryptionMode}s. */
public class SDPCryptoSuite {
	/** AES-128 counter mode with an 80-bit HMAC-SHA1 tag: EncryptionMode.Default. */
	public static String getAESCM128HMACSHA180 () { return "AES_CM_128_HMAC_SHA1_80"; }
	/** AES-128 counter mode with a 32-bit HMAC-SHA1 tag: EncryptionMode.Aes128Weak. */
	public static String getAESCM128HMACSHA132 () { return "AES_CM_128_HMAC_SHA1_32"; }
	/** No encryption, an 80-bit HMAC-SHA1 tag: EncryptionMode.NullStrong. */
	public static String getNULLHMACSHA180 () { return "NULL_HMAC_SHA1_80"; }
	/** No encryption, a 32-bit HMAC-SHA1 tag: EncryptionMode.NullWeak. */
	public static String getNULLHMACSHA132 () { return "NULL_HMAC_SHA1_32"; }

	/** The suite of an encryption mode; null for EncryptionMode.Null, which has none. */
	public static String getCryptoSuite (EncryptionMode encryptionMode) {
		// A null mode throws NullPointerException here, as a switch on a null enum does.
		switch (encryptionMode) {
			case Default: return getAESCM128HMACSHA180 ();
			case Aes128Weak: return getAESCM128HMACSHA132 ();
			case NullStrong: return getNULLHMACSHA180 ();
			case NullWeak: return getNULLHMACSHA132 ();
			// EncryptionMode.Null and any mode without a case land here, so they have no suite.
			default: return null;
		}
	}

	/** The encryption mode of a suite; null for a suite not listed here. */
	public static EncryptionMode getEncryptionMode (String cryptoSuite) {
		// Walks every mode through getCryptoSuite, so a suite added there is recognised here with
		// no second table.
		for (EncryptionMode encryptionMode : EncryptionMode.values ()) {
			String suite = getCryptoSuite (encryptionMode);
			// The match is case-sensitive, and a null cryptoSuite never matches, so both give
			// null.
			if (suite != null && suite.equals (cryptoSuite)) {
				return encryptionMode;
			}
		}
		return null;
	}
}
