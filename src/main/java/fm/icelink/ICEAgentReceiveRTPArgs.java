/*
 * Carries one received RTP packet with its media stream, its media format, and stream and media
 * indexes. Every field starts null or zero after the empty constructor, so an index of zero looks
 * the same as one never set.
 */
package fm.icelink;

/** Raised by an ICE agent when a media stream receives an RTP packet. */
class ICEAgentReceiveRTPArgs extends fm.Dynamic {
	private ICEMediaStream _mediaStream;
	private ICEMediaFormat _mediaFormat;
	private RTPPacket _packet;
	private int _streamIndex;
	private int _mediaIndex;

	public ICEMediaStream getMediaStream () { return _mediaStream; }
	public void setMediaStream (ICEMediaStream value) { _mediaStream = value; }
	public ICEMediaFormat getMediaFormat () { return _mediaFormat; }
	public void setMediaFormat (ICEMediaFormat value) { _mediaFormat = value; }
	public RTPPacket getPacket () { return _packet; }
	public void setPacket (RTPPacket value) { _packet = value; }
	public int getStreamIndex () { return _streamIndex; }
	public void setStreamIndex (int value) { _streamIndex = value; }
	public int getMediaIndex () { return _mediaIndex; }
	public void setMediaIndex (int value) { _mediaIndex = value; }

	public ICEAgentReceiveRTPArgs () {
	}
}
