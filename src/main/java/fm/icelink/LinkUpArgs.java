package fm.icelink;

/** Raised when a link is connected, with the streams that were negotiated. */
public class LinkUpArgs extends BaseLinkArgs {
	/**
	 * The streams as agreed with the peer; null until set.
	 */
	private Stream[] _negotiatedStreams;

	public Stream[] getNegotiatedStreams () { return _negotiatedStreams; }
	public void setNegotiatedStreams (Stream[] value) { _negotiatedStreams = value; }

	public LinkUpArgs () {
	}
}
