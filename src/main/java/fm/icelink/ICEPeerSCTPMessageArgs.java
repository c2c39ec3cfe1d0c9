package fm.icelink;

/** An SCTP message from the peer, held by the ICE agent until it completes. */
class ICEPeerSCTPMessageArgs extends fm.Dynamic {
	private SCTPMessage _message;
	/**
	 * The SCTP stream number, as ICESctpManager uses the channel index for its stream.
	 */
	private int _channelIndex;
	private ICEMediaStream _mediaStream;

	public SCTPMessage getMessage () { return _message; }
	public void setMessage (SCTPMessage value) { _message = value; }
	public int getChannelIndex () { return _channelIndex; }
	public void setChannelIndex (int value) { _channelIndex = value; }
	public ICEMediaStream getMediaStream () { return _mediaStream; }
	public void setMediaStream (ICEMediaStream value) { _mediaStream = value; }

	public ICEPeerSCTPMessageArgs () {
	}
}
