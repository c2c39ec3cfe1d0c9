package fm.icelink;

/**
 * An SDP attribute line ("a=name" or "a=name:value", RFC 4566). Known names parse into their own
 * classes; any other attribute is kept as this generic one and written back unchanged.
 */
public class SDPAttribute {
	private String _name;
	private String _value;

	/** The attribute name, the text between "a=" and the first colon. */
	public String getName () { return _name; }
	/** The text after the colon; null for a flag attribute. */
	public String getValue () { return _value; }

	public SDPAttribute (String name, String value) {
		_name = name;
		_value = value;
	}

	protected SDPAttribute (String name) {
		this (name, null);
	}

	/** Gives the line without its line break, such as "a=rtcp-mux" or "a=ice-ufrag:F7gI". */
	@Override
	public String toString () {
		String value = getValue ();
		return value == null ? "a=" + _name : "a=" + _name + ":" + value;
	}

	/**
	 * Parses one attribute line, with or without its "a=" prefix and line break. A known attribute
	 * whose value does not fit its grammar throws.
	 */
	public static SDPAttribute parse (String s) throws Exception {
		// Trimming drops the line break and any spaces around the line.
		String line = s.trim ();
		if (line.startsWith ("a=")) {
			line = line.substring (2);
		}
		// Only the first colon splits the line, so values that contain colons stay whole.
		int colon = line.indexOf (':');
		String name = colon < 0 ? line : line.substring (0, colon);
		String value = colon < 0 ? null : line.substring (colon + 1);
		if (name.length () == 0) {
			throw new Exception ("SDP attribute has no name: " + s);
		}
		try {
			// Flag attributes are matched before the value check, and any value written after them
			// is dropped.
			switch (name) {
				case "sendrecv": return new SDPSendReceiveAttribute ();
				case "sendonly": return new SDPSendOnlyAttribute ();
				case "recvonly": return new SDPReceiveOnlyAttribute ();
				case "inactive": return new SDPInactiveAttribute ();
				case "rtcp-mux": return new SDPRtcpMuxAttribute ();
			}
			// A name without a value stays generic, even a name listed below. For example,
			// "a=candidate" with no colon is kept generic.
			if (value == null) {
				return new SDPAttribute (name, null);
			}
			// Fields are split on runs of spaces only.
			String[] parts = value.trim ().split (" +");
			switch (name) {
				case "candidate": return SDPCandidateAttribute.fromParts (parts);
				case "crypto": return SDPCryptoAttribute.fromParts (parts);
				case "fingerprint": return new SDPFingerprintAttribute (parts[0], parts[1]);
				// Everything after the format number is kept as one string, inner spaces included.
				case "fmtp": return new SDPFormatParametersAttribute (parts[0], afterFirst (value));
				case "ice-ufrag": return new SDPIceUfragAttribute (value.trim ());
				case "ice-pwd": return new SDPIcePasswordAttribute (value.trim ());
				case "setup": return new SDPSetupAttribute (value.trim ());
				// The rtcp value is a port, optionally followed by nettype, addrtype and address.
				// The address is the fourth field.
				case "rtcp": return new SDPRtcpAttribute (Integer.parseInt (parts[0]), parts.length > 3 ? parts[3] : null);
				case "rtcp-fb": return SDPRtcpFeedbackAttribute.fromParts (parts);
				case "rtpmap": return SDPRtpMapAttribute.fromParts (parts);
				// The stream count is optional and defaults to 0.
				case "sctpmap": return new SDPSctpMapAttribute (Integer.parseInt (parts[0]), parts[1], parts.length > 2 ? Integer.parseInt (parts[2]) : 0);
				case "sctp-port": return new SDPSctpPortAttribute (Integer.parseInt (parts[0]));
				case "max-message-size": return new SDPSctpMaxMessageSizeAttribute (Long.parseLong (parts[0]));
				// The full value is passed as well, because an ssrc attribute value may contain
				// spaces.
				case "ssrc": return SDPSsrcAttribute.fromParts (parts, value);
				default: return new SDPAttribute (name, value);
			}
		} catch (RuntimeException ex) {
			throw new Exception ("Malformed SDP " + name + " attribute: " + s, ex);
		}
	}

	/** The text after the first space, or null if there is none. */
	static String afterFirst (String value) {
		// For "111 minptime=10", this gives "minptime=10".
		String trimmed = value.trim ();
		int space = trimmed.indexOf (' ');
		return space < 0 ? null : trimmed.substring (space + 1).trim ();
	}
}
