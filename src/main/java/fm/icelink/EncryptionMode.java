package fm.icelink;

/** How a stream's media is protected: none, or an SRTP profile (Default is AES-128 with an 80-bit tag; the weak forms use a 32-bit tag). */
public enum EncryptionMode {
	Null,
	Default,
	Aes128Weak,
	NullStrong,
	NullWeak
}
