/*
 * Records a single RTP packet from the peer with a local candidate, a remote transport address, a
 * media format and a media stream. It matches the RTCP record except that it holds one packet
 * instead of an array and adds the media format; every field starts null.
 */
package fm.icelink;

/** An RTP packet from the peer, held by the ICE agent until it completes. */
class ICEPeerRTPPacketArgs extends fm.Dynamic {
	private RTPPacket _packet;
	private ICECandidate _localCandidate;
	private TransportAddress _remoteAddress;
	private ICEMediaFormat _mediaFormat;
	private ICEMediaStream _mediaStream;

	public RTPPacket getPacket () { return _packet; }
	public void setPacket (RTPPacket value) { _packet = value; }
	public ICECandidate getLocalCandidate () { return _localCandidate; }
	public void setLocalCandidate (ICECandidate value) { _localCandidate = value; }
	public TransportAddress getRemoteAddress () { return _remoteAddress; }
	public void setRemoteAddress (TransportAddress value) { _remoteAddress = value; }
	public ICEMediaFormat getMediaFormat () { return _mediaFormat; }
	public void setMediaFormat (ICEMediaFormat value) { _mediaFormat = value; }
	public ICEMediaStream getMediaStream () { return _mediaStream; }
	public void setMediaStream (ICEMediaStream value) { _mediaStream = value; }

	public ICEPeerRTPPacketArgs () {
	}
}
