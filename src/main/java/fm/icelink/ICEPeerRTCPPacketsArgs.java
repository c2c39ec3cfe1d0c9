/*
 * Records RTCP packets from the peer together with a local candidate, a remote transport address
 * and a media stream. All four fields start null after the empty constructor and are filled only
 * through their setters.
 */
package fm.icelink;

/** RTCP packets from the peer, held by the ICE agent until it completes. */
class ICEPeerRTCPPacketsArgs extends fm.Dynamic {
	private RTCPPacket[] _packets;
	private ICECandidate _localCandidate;
	private TransportAddress _remoteAddress;
	private ICEMediaStream _mediaStream;

	public RTCPPacket[] getPackets () { return _packets; }
	public void setPackets (RTCPPacket[] value) { _packets = value; }
	public ICECandidate getLocalCandidate () { return _localCandidate; }
	public void setLocalCandidate (ICECandidate value) { _localCandidate = value; }
	public TransportAddress getRemoteAddress () { return _remoteAddress; }
	public void setRemoteAddress (TransportAddress value) { _remoteAddress = value; }
	public ICEMediaStream getMediaStream () { return _mediaStream; }
	public void setMediaStream (ICEMediaStream value) { _mediaStream = value; }

	public ICEPeerRTCPPacketsArgs () {
	}
}
