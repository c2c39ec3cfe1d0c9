/*
 * Carries the packets of one received compound RTCP packet together with where they belong: the
 * stream, its index, a media index and the negotiated stream, each a separate settable field.
 */
package fm.icelink;

/** Raised when a link receives a compound RTCP packet, with the stream it belongs to. */
public class LinkReceiveRTCPArgs extends BaseLinkArgs {
	/**
	 * An array because one compound packet holds several RTCP packets.
	 */
	private RTCPPacket[] _packets;
	private Stream _stream;
	private int _streamIndex;
	private int _mediaIndex;
	private Stream _negotiatedStream;

	public RTCPPacket[] getPackets () { return _packets; }
	public void setPackets (RTCPPacket[] value) { _packets = value; }
	public Stream getStream () { return _stream; }
	public void setStream (Stream value) { _stream = value; }
	public int getStreamIndex () { return _streamIndex; }
	public void setStreamIndex (int value) { _streamIndex = value; }
	public int getMediaIndex () { return _mediaIndex; }
	public void setMediaIndex (int value) { _mediaIndex = value; }
	public Stream getNegotiatedStream () { return _negotiatedStream; }
	public void setNegotiatedStream (Stream value) { _negotiatedStream = value; }

	public LinkReceiveRTCPArgs () {
	}
}
