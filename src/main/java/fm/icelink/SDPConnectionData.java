package fm.icelink;

/** The "c=" line of a session or media description (RFC 4566): "IN IP4 address" or "IN IP6 address". */
public class SDPConnectionData {
	private String _connectionAddress;

	public SDPConnectionData (String connectionAddress) {
		update (connectionAddress);
	}

	/** Points the line at another address; the address type follows it. */
	public void update (String connectionAddress) {
		_connectionAddress = connectionAddress;
	}

	@Override
	public String toString () {
		return fm.StringExtensions.format ("IN {0} {1}", getAddressType (_connectionAddress), _connectionAddress);
	}

	/** "IP6" for an address with a colon, else "IP4". */
	static String getAddressType (String address) {
		// The address type is worked out when the line is written, so update needs only the
		// address.
		return address.indexOf (':') >= 0 ? "IP6" : "IP4";
	}

	/** Reads "nettype addrtype address"; a multicast TTL or count stays part of the address. */
	static SDPConnectionData parse (String value) throws Exception {
		// Exactly three fields are required.
		String[] parts = value.trim ().split (" +");
		if (parts.length != 3) {
			throw new Exception ("Malformed SDP connection line: " + value);
		}
		// The nettype and addrtype from the line are not kept. They are regenerated from the
		// address.
		return new SDPConnectionData (parts[2]);
	}
}
