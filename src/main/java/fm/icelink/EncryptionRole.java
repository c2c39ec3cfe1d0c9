package fm.icelink;

/** The DTLS role a stream offers: Default lets the answerer choose (actpass), Active is the DTLS client, Passive the server. */
public enum EncryptionRole {
	/**
	 * Offered as a=setup:actpass; the answer then settles on Active or Passive.
	 */
	Default,
	Active,
	Passive
}
