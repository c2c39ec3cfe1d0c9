package fm.icelink;

/** The "a=rtcp-fb" attribute (RFC 4585): an RTCP feedback message that a payload type supports. */
public class SDPRtcpFeedbackAttribute extends SDPAttribute {
	private int _payloadType;
	private String _type;
	private String _subtype;

	/** A payload type of -1 stands for "*", every payload type; a null subtype is left out. */
	public SDPRtcpFeedbackAttribute (int payloadType, String type, String subtype) {
		super ("rtcp-fb");
		_payloadType = payloadType;
		_type = type;
		_subtype = subtype;
	}

	/** Such as "96 nack pli". */
	@Override
	public String getValue () {
		String value = (_payloadType < 0 ? "*" : Integer.toString (_payloadType)) + " " + _type;
		return _subtype == null ? value : value + " " + _subtype;
	}

	static SDPRtcpFeedbackAttribute fromParts (String[] parts) {
		// "*" maps back to -1, which getValue writes as "*"; any other non-number throws
		// NumberFormatException.
		int payloadType = parts[0].equals ("*") ? -1 : Integer.parseInt (parts[0]);
		// Everything after the type is rejoined with single spaces as the subtype, so "96 ccm fir
		// x" keeps "fir x"; fewer than two parts throws ArrayIndexOutOfBoundsException.
		String subtype = parts.length > 2 ? String.join (" ", java.util.Arrays.copyOfRange (parts, 2, parts.length)) : null;
		return new SDPRtcpFeedbackAttribute (payloadType, parts[1], subtype);
	}
}
