package fm.icelink;

/** The receive-RTCP event of a link as one of its streams raises it. */
public class StreamLinkReceiveRTCPArgs extends LinkReceiveRTCPArgs {
	/**
	 * Adds no members; only the type marks the event as a stream's.
	 */
	public StreamLinkReceiveRTCPArgs () {
	}
}
