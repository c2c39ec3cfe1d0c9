package fm.icelink;

/** Base of the results a media stream reports, carrying the stream. */
class BaseMediaStreamOutputArgs extends fm.Dynamic {
	/**
	 * The stream the result belongs to. Null until set.
	 */
	private ICEMediaStream _mediaStream;

	public ICEMediaStream getMediaStream () { return _mediaStream; }
	public void setMediaStream (ICEMediaStream value) { _mediaStream = value; }

	public BaseMediaStreamOutputArgs () {
	}
}
