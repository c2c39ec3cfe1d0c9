package fm.icelink;

/** Raised by an ICE agent when a media stream receives an SCTP message. */
class ICEAgentReceiveSCTPArgs extends fm.Dynamic {
	private ICEMediaStream _mediaStream;
	private SCTPMessage _message;
	/**
	 * The channel index is separate from the stream and media indexes, which match those of the
	 * RTP and RTCP args.
	 */
	private int _channelIndex;
	/**
	 * All three indexes are ints that default to 0, so an unset index cannot be told apart from
	 * index 0.
	 */
	private int _streamIndex;
	private int _mediaIndex;

	public ICEMediaStream getMediaStream () { return _mediaStream; }
	public void setMediaStream (ICEMediaStream value) { _mediaStream = value; }
	public SCTPMessage getMessage () { return _message; }
	public void setMessage (SCTPMessage value) { _message = value; }
	/** The SCTP stream the message arrived on. */
	public int getChannelIndex () { return _channelIndex; }
	public void setChannelIndex (int value) { _channelIndex = value; }
	public int getStreamIndex () { return _streamIndex; }
	public void setStreamIndex (int value) { _streamIndex = value; }
	public int getMediaIndex () { return _mediaIndex; }
	public void setMediaIndex (int value) { _mediaIndex = value; }

	public ICEAgentReceiveSCTPArgs () {
	}
}
