package fm.icelink;

/** One RTP payload format of a media stream, as an SDP rtpmap attribute gives it. */
class ICEMediaFormat {
	private int _rtpPayloadType;
	private String _encodingName;
	private int _clockRate;
	private String _encodingParameters;

	public int getRtpPayloadType () { return _rtpPayloadType; }
	public String getEncodingName () { return _encodingName; }
	public int getClockRate () { return _clockRate; }
	/** The extra rtpmap field, such as the channel count of an audio format; null if none. */
	public String getEncodingParameters () { return _encodingParameters; }

	/**
	 * The values are stored as given and none is checked; a missing encoding parameter is passed
	 * as null.
	 */
	public ICEMediaFormat (int rtpPayloadType, String encodingName, int clockRate, String encodingParameters) {
		_rtpPayloadType = rtpPayloadType;
		_encodingName = encodingName;
		_clockRate = clockRate;
		_encodingParameters = encodingParameters;
	}
}
