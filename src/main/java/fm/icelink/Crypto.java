package fm.icelink;

import java.security.MessageDigest;
import java.security.SecureRandom;

/** The hashing and random helpers of this package. */
class Crypto {
	/**
	 * One generator is shared by all callers; SecureRandom is thread-safe, so no lock is needed.
	 */
	private static final SecureRandom random = new SecureRandom ();

	/** The MD5 digest of the text's UTF-8 bytes. */
	public static byte[] getMd5Hash (String value) throws Exception {
		return MessageDigest.getInstance ("MD5").digest (fm.Encoding.getUTF8 ().getBytes (value));
	}

	/** The given number of cryptographically secure random bytes. */
	public static byte[] secureRandom (int count) {
		// A count of zero gives an empty array; a negative count throws
		// NegativeArraySizeException.
		byte[] bytes = new byte[count];
		random.nextBytes (bytes);
		return bytes;
	}
}
