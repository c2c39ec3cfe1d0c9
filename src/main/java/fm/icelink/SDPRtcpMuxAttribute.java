package fm.icelink;

/** The "a=rtcp-mux" attribute (RFC 5761): RTP and RTCP share one port. */
public class SDPRtcpMuxAttribute extends SDPAttribute {
	/**
	 * Only sets the name; getValue is not overridden here.
	 */
	public SDPRtcpMuxAttribute () {
		super ("rtcp-mux");
	}
}
