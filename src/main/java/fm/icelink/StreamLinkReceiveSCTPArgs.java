package fm.icelink;

/** The receive-SCTP event of a link as one of its streams raises it. */
public class StreamLinkReceiveSCTPArgs extends LinkReceiveSCTPArgs {
	/**
	 * Adds nothing to LinkReceiveSCTPArgs beyond marking a stream as the source.
	 */
	public StreamLinkReceiveSCTPArgs () {
	}
}
