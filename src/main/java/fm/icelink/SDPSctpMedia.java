package fm.icelink;

/** An SCTP-over-DTLS media line (draft-ietf-mmusic-sctp-sdp-05): its one format is the SCTP port. */
public class SDPSctpMedia extends SDPMedia {
	public SDPSctpMedia (String mediaType, int transportPort, String transportProtocol, String format) {
		// A one-element array, so toString writes the SCTP port as the only format.
		super (mediaType, transportPort, transportProtocol, new String[] { format });
	}

	public static String getDtlsSctpTransportProtocol () {
		return "DTLS/SCTP";
	}
}
