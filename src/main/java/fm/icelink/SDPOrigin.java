package fm.icelink;

/** The "o=" line of a session description (RFC 4566): who made it, with a session id and version. */
public class SDPOrigin {
	private String _username;
	private String _sessionId;
	private String _sessionVersion;
	private String _unicastAddress;

	/** A new session from the given address, with no user name ("-"), a random id and version 0. */
	public SDPOrigin (String unicastAddress) {
		// Masking with Long.MAX_VALUE clears the sign bit, so the random id is a non-negative
		// decimal of at most 19 digits.
		this ("-", Long.toString (fm.BitAssistant.toLongNetwork (Crypto.secureRandom (8), 0) & Long.MAX_VALUE), "0", unicastAddress);
	}

	private SDPOrigin (String username, String sessionId, String sessionVersion, String unicastAddress) {
		_username = username;
		_sessionId = sessionId;
		_sessionVersion = sessionVersion;
		_unicastAddress = unicastAddress;
	}

	@Override
	public String toString () {
		// The address type is derived from the address on every write, not stored.
		return fm.StringExtensions.format ("{0} {1} {2} IN {3} {4}", _username, _sessionId, _sessionVersion, SDPConnectionData.getAddressType (_unicastAddress), _unicastAddress);
	}

	/** Reads "username sess-id sess-version nettype addrtype unicast-address". */
	static SDPOrigin parse (String value) throws Exception {
		String[] parts = value.trim ().split (" +");
		// Exactly six fields; the parsed nettype and addrtype are dropped, and toString recomputes
		// the type from the address.
		if (parts.length != 6) {
			throw new Exception ("Malformed SDP origin line: " + value);
		}
		return new SDPOrigin (parts[0], parts[1], parts[2], parts[5]);
	}
}
