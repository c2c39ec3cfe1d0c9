package fm.icelink;

/**
 * How a stream's media is protected: Null sends plain RTP; Default is AES-128 with an 80-bit
 * HMAC-SHA1 tag and Aes128Weak the same with a 32-bit tag; NullStrong and NullWeak authenticate
 * without encrypting, with an 80-bit or a 32-bit tag.
 */
public enum EncryptionMode {
	/**
	 * Null means no SRTP at all, unlike NullStrong and NullWeak, which still authenticate the
	 * packets.
	 */
	Null,
	Default,
	Aes128Weak,
	NullStrong,
	NullWeak
}
