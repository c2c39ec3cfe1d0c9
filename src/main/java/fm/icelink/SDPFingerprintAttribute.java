package fm.icelink;

/** The "a=fingerprint" attribute (RFC 4572): the hash function and the hex fingerprint of the DTLS certificate. */
public class SDPFingerprintAttribute extends SDPAttribute {
	private String _hashFunction;
	private String _fingerprint;

	/** Such as "sha-256". */
	public String getHashFunction () { return _hashFunction; }
	/** The hex bytes, separated by colons. */
	public String getFingerprint () { return _fingerprint; }

	public SDPFingerprintAttribute (String hashFunction, String fingerprint) {
		super ("fingerprint");
		_hashFunction = hashFunction;
		_fingerprint = fingerprint;
	}

	@Override
	public String getValue () {
		// One space between hash function and fingerprint, such as "sha-256 AB:CD"; a null field
		// prints as "null".
		return _hashFunction + " " + _fingerprint;
	}
}
