/*
 * Carries one received SCTP message with the channel index it arrived on, plus its stream, stream
 * index, media index and negotiated stream, all set through setters after construction.
 */
package fm.icelink;

/** Raised when a link receives an SCTP message, with the SCTP stream (channel) and the stream it belongs to. */
public class LinkReceiveSCTPArgs extends BaseLinkArgs {
	private SCTPMessage _message;
	/**
	 * An int index, not an object; like the other int fields it is 0 until set, which cannot be
	 * told apart from a real channel 0.
	 */
	private int _channelIndex;
	private Stream _stream;
	private int _streamIndex;
	private int _mediaIndex;
	private Stream _negotiatedStream;

	public SCTPMessage getMessage () { return _message; }
	public void setMessage (SCTPMessage value) { _message = value; }
	public int getChannelIndex () { return _channelIndex; }
	public void setChannelIndex (int value) { _channelIndex = value; }
	public Stream getStream () { return _stream; }
	public void setStream (Stream value) { _stream = value; }
	public int getStreamIndex () { return _streamIndex; }
	public void setStreamIndex (int value) { _streamIndex = value; }
	public int getMediaIndex () { return _mediaIndex; }
	public void setMediaIndex (int value) { _mediaIndex = value; }
	public Stream getNegotiatedStream () { return _negotiatedStream; }
	public void setNegotiatedStream (Stream value) { _negotiatedStream = value; }

	public LinkReceiveSCTPArgs () {
	}
}
