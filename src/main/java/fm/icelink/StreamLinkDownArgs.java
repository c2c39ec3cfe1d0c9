package fm.icelink;

/** The link down event as one stream of the link sees it. */
public class StreamLinkDownArgs extends LinkDownArgs {
	private Stream _stream;
	/**
	 * The position of the stream within the link, kept alongside the stream itself.
	 */
	private int _streamIndex;

	public Stream getStream () { return _stream; }
	public void setStream (Stream value) { _stream = value; }
	public int getStreamIndex () { return _streamIndex; }
	public void setStreamIndex (int value) { _streamIndex = value; }

	public StreamLinkDownArgs () {
	}
}
