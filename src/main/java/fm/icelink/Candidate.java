package fm.icelink;

import fm.NullableInteger;

/**
 * A local or remote candidate as it is signalled: the SDP candidate attribute ("a=candidate:...")
 * and the index of the media description (m= line) it belongs to.
 */
public class Candidate {
	private String _sdpCandidateAttribute;
	/**
	 * Starts as an empty NullableInteger rather than null, so getSdpMediaIndex never returns null
	 * unless null is set.
	 */
	private NullableInteger _sdpMediaIndex = new NullableInteger ();

	public String getSdpCandidateAttribute () { return _sdpCandidateAttribute; }
	public void setSdpCandidateAttribute (String value) { _sdpCandidateAttribute = value; }
	/** Has no value until it is set. */
	public NullableInteger getSdpMediaIndex () { return _sdpMediaIndex; }
	public void setSdpMediaIndex (NullableInteger value) { _sdpMediaIndex = value; }

	public Candidate () {
	}

	/**
	 * Derived from the "typ" field of the attribute: relay is Relay, srflx and prflx are Public,
	 * and host or anything else is Private.
	 */
	public CandidateType getType () {
		// A null attribute gives no parts, so the type is Private.
		String[] parts = (_sdpCandidateAttribute == null) ? new String[0] : _sdpCandidateAttribute.trim ().split ("\\s+");
		// Stops one short of the end so that parts[i + 1] always exists. A trailing "typ" with
		// nothing after it gives Private.
		for (int i = 0; i < parts.length - 1; i++) {
			if (parts[i].equals ("typ")) {
				String type = parts[i + 1];
				if (type.equals ("relay")) {
					return CandidateType.Relay;
				}
				if (type.equals ("srflx") || type.equals ("prflx")) {
					return CandidateType.Public;
				}
				// Only the first "typ" token counts. For example, "typ srflx" gives Public and
				// "typ host" gives Private.
				break;
			}
		}
		return CandidateType.Private;
	}

	public static Candidate fromJson (String json) throws Exception {
		return Serializer.deserializeCandidate (json);
	}

	public static String toJson (Candidate candidate) {
		return Serializer.serializeCandidate (candidate);
	}

	public String toJson () {
		return toJson (this);
	}
}
