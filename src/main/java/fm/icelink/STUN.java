package fm.icelink;

/**
 * The MESSAGE-INTEGRITY keys of STUN's credential mechanisms (RFC 5389 15.4).
 */
class STUN {
	/** The short-term key: the password's UTF-8 bytes. */
	public static byte[] createShortTermKey (String password) {
		// The password's bytes are the key as they stand, with no hashing.
		return fm.Encoding.getUTF8 ().getBytes (password);
	}

	/** The long-term key: the MD5 hash of "username:realm:password". */
	public static byte[] createLongTermKey (String username, String realm, String password) {
		try {
			return Crypto.getMd5Hash (username + ":" + realm + ":" + password);
		} catch (Exception ex) {
			// Rethrown unchecked so callers need no throws clause.
			throw new RuntimeException (ex);
		}
	}
}
