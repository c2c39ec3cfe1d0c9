package fm.icelink;

/** The link up event as one stream of the link sees it, with the negotiated form of that stream. */
public class StreamLinkUpArgs extends LinkUpArgs {
	private Stream _stream;
	private int _streamIndex;
	/**
	 * Held apart from _stream so handlers can compare the stream as set up with the stream as
	 * agreed.
	 */
	private Stream _negotiatedStream;

	public Stream getStream () { return _stream; }
	public void setStream (Stream value) { _stream = value; }
	public int getStreamIndex () { return _streamIndex; }
	public void setStreamIndex (int value) { _streamIndex = value; }
	public Stream getNegotiatedStream () { return _negotiatedStream; }
	public void setNegotiatedStream (Stream value) { _negotiatedStream = value; }

	public StreamLinkUpArgs () {
	}
}
