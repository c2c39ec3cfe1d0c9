package fm.icelink;

/**
 * The "m=" line of a media description (RFC 4566): media type, transport port, transport protocol
 * and formats. RTP profiles parse into {@link SDPRtpAvpMedia}, SCTP ones into {@link SDPSctpMedia},
 * and any other protocol stays this generic one.
 */
public class SDPMedia {
	private String _mediaType;
	private int _transportPort;
	private String _transportProtocol;
	private String[] _formats;

	/** One of the {@link SDPMediaType} values, such as "audio". */
	public String getMediaType () { return _mediaType; }
	/** Port 0 marks a disabled stream. */
	public int getTransportPort () { return _transportPort; }
	/**
	 * The only mutable field; type, protocol and formats stay as constructed.
	 */
	public void setTransportPort (int value) { _transportPort = value; }
	/** Such as "RTP/SAVPF" or "DTLS/SCTP". */
	public String getTransportProtocol () { return _transportProtocol; }

	protected SDPMedia (String mediaType, int transportPort, String transportProtocol, String[] formats) {
		_mediaType = mediaType;
		_transportPort = transportPort;
		_transportProtocol = transportProtocol;
		_formats = formats;
	}

	@Override
	public String toString () {
		// Formats are joined by single spaces, so a parsed line with runs of spaces writes back
		// normalised.
		return fm.StringExtensions.format ("{0} {1} {2} {3}", _mediaType, _transportPort, _transportProtocol, fm.StringExtensions.join (" ", _formats));
	}

	/**
	 * Reads "media port[/count] proto fmt ...". Fewer than four fields, a port that is not a number
	 * from 0 to 65535, or an RTP format that is not a payload type throws. A port count is dropped.
	 */
	static SDPMedia parse (String value) throws Exception {
		// Runs of spaces count as one separator; a tab does not separate fields.
		String[] parts = value.trim ().split (" +");
		try {
			if (parts.length < 4) {
				throw new IllegalArgumentException ("too few fields");
			}
			// A "/count" suffix is cut, so "9/2" reads as port 9; a non-number throws
			// NumberFormatException, caught below.
			int port = Integer.parseInt (parts[1].split ("/")[0]);
			if (port < 0 || port > 65535) {
				throw new IllegalArgumentException ("port out of range");
			}
			String[] formats = java.util.Arrays.copyOfRange (parts, 3, parts.length);
			// Any protocol containing "RTP/" takes this branch, so RTP/AVP, RTP/SAVPF and
			// UDP/TLS/RTP/SAVPF all parse as RTP.
			if (parts[2].indexOf ("RTP/") >= 0) {
				int[] payloadTypes = new int[formats.length];
				for (int i = 0; i < formats.length; i++) {
					payloadTypes[i] = Integer.parseInt (formats[i]);
				}
				return new SDPRtpAvpMedia (parts[0], port, parts[2], payloadTypes);
			}
			// Tested after RTP, so a protocol naming both is RTP; only the first format is kept,
			// as the SCTP port.
			if (parts[2].indexOf ("SCTP") >= 0) {
				return new SDPSctpMedia (parts[0], port, parts[2], formats[0]);
			}
			return new SDPMedia (parts[0], port, parts[2], formats);
		} catch (IllegalArgumentException ex) {
			throw new Exception ("Malformed SDP media line (" + ex.getMessage () + "): " + value, ex);
		}
	}
}
