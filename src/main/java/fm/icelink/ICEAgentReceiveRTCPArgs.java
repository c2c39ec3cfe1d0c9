/*
 * Groups the RTCP packets received on a media stream with that stream and two integer indexes; the
 * empty constructor leaves each object null and each index zero until its setter runs.
 */
package fm.icelink;

/** Raised by an ICE agent when a media stream receives RTCP packets. */
class ICEAgentReceiveRTCPArgs extends fm.Dynamic {
	private ICEMediaStream _mediaStream;
	/**
	 * An array, so one event can carry several packets.
	 */
	private RTCPPacket[] _packets;
	private int _streamIndex;
	private int _mediaIndex;

	public ICEMediaStream getMediaStream () { return _mediaStream; }
	public void setMediaStream (ICEMediaStream value) { _mediaStream = value; }
	public RTCPPacket[] getPackets () { return _packets; }
	public void setPackets (RTCPPacket[] value) { _packets = value; }
	public int getStreamIndex () { return _streamIndex; }
	public void setStreamIndex (int value) { _streamIndex = value; }
	public int getMediaIndex () { return _mediaIndex; }
	public void setMediaIndex (int value) { _mediaIndex = value; }

	public ICEAgentReceiveRTCPArgs () {
	}
}
