/*
 * Carries one received RTP packet with its stream, format, stream and media indexes, and
 * negotiated stream; the constructor sets none of these, so each is a plain value set afterwards.
 */
package fm.icelink;

/** Raised when a link receives an RTP packet, with the stream and format it belongs to. */
public class LinkReceiveRTPArgs extends BaseLinkArgs {
	private RTPPacket _packet;
	private Stream _stream;
	private StreamFormat _streamFormat;
	/**
	 * Int fields read 0 until set, which cannot be told apart from a real index 0.
	 */
	private int _streamIndex;
	private int _mediaIndex;
	private Stream _negotiatedStream;

	public RTPPacket getPacket () { return _packet; }
	public void setPacket (RTPPacket value) { _packet = value; }
	public Stream getStream () { return _stream; }
	public void setStream (Stream value) { _stream = value; }
	public StreamFormat getStreamFormat () { return _streamFormat; }
	public void setStreamFormat (StreamFormat value) { _streamFormat = value; }
	public int getStreamIndex () { return _streamIndex; }
	public void setStreamIndex (int value) { _streamIndex = value; }
	public int getMediaIndex () { return _mediaIndex; }
	public void setMediaIndex (int value) { _mediaIndex = value; }
	public Stream getNegotiatedStream () { return _negotiatedStream; }
	public void setNegotiatedStream (Stream value) { _negotiatedStream = value; }

	public LinkReceiveRTPArgs () {
	}
}
