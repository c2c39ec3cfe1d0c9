package fm.icelink;

/** The candidate types of the "a=candidate" attribute (RFC 5245 section 15.1). */
public class SDPCandidateType {
	public static String getHost () { return "host"; }
	public static String getServerReflexive () { return "srflx"; }
	public static String getPeerReflexive () { return "prflx"; }
	public static String getRelayed () { return "relay"; }

	/** The type of a candidate by its class; a class that is none of the four throws. */
	public static String getCandidateTypeForCandidate (ICECandidate candidate) throws Exception {
		// TCP and UDP host candidates share one type name, and so do TCP and UDP relayed
		// candidates.
		if (candidate instanceof ICEUdpHostCandidate || candidate instanceof ICETcpHostCandidate) {
			return getHost ();
		}
		if (candidate instanceof ICEUdpServerReflexiveCandidate) {
			return getServerReflexive ();
		}
		if (candidate instanceof ICEUdpPeerReflexiveCandidate) {
			return getPeerReflexive ();
		}
		if (candidate instanceof ICEUdpRelayedCandidate || candidate instanceof ICETcpRelayedCandidate) {
			return getRelayed ();
		}
		// A null candidate also throws, with "null" in the message.
		throw new Exception ("Unknown candidate class: " + (candidate == null ? "null" : candidate.getClass ().getName ()));
	}
}
