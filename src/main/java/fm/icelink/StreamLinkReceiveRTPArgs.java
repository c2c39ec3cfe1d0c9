package fm.icelink;

/** The receive-RTP event of a link as one of its streams raises it. */
public class StreamLinkReceiveRTPArgs extends LinkReceiveRTPArgs {
	/**
	 * No members of its own; the type alone sets it apart.
	 */
	public StreamLinkReceiveRTPArgs () {
	}
}
