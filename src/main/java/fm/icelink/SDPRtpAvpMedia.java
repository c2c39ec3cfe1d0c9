package fm.icelink;

/** An RTP media line (RFC 3551, 3711, 4585, 5124): its formats are RTP payload types. */
public class SDPRtpAvpMedia extends SDPMedia {
	public SDPRtpAvpMedia (String mediaType, int transportPort, String transportProtocol, int[] payloadTypes) {
		// Payload types become strings so the base class writes them like any other format.
		super (mediaType, transportPort, transportProtocol, toStrings (payloadTypes));
	}

	private static String[] toStrings (int[] payloadTypes) {
		String[] formats = new String[payloadTypes.length];
		for (int i = 0; i < payloadTypes.length; i++) {
			formats[i] = Integer.toString (payloadTypes[i]);
		}
		return formats;
	}

	/** RTP/AVP for Basic and RTP/AVPF for Extended; RTP/SAVP and RTP/SAVPF when secure. */
	public static String fromRtpMode (RtpMode rtpMode, boolean secure) {
		// Extended adds the trailing F of the feedback profiles: Extended and secure give
		// "RTP/SAVPF".
		return (secure ? "RTP/SAVP" : "RTP/AVP") + (rtpMode == RtpMode.Extended ? "F" : "");
	}

	/** Extended for a feedback profile (ending in "F", such as RTP/SAVPF), else Basic. */
	public static RtpMode toRtpMode (String transportProtocol) {
		// Only the last letter is tested, so "UDP/TLS/RTP/SAVPF" is Extended too.
		return transportProtocol.endsWith ("F") ? RtpMode.Extended : RtpMode.Basic;
	}
}
