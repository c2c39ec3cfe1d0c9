package fm.icelink;

/** The "a=rtpmap" attribute (RFC 4566): the encoding, clock rate and parameters of one RTP payload type. */
public class SDPRtpMapAttribute extends SDPAttribute {
	private int _payloadType;
	private String _encodingName;
	private int _clockRate;
	private String _encodingParameters;

	public int getPayloadType () { return _payloadType; }
	public String getEncodingName () { return _encodingName; }
	public int getClockRate () { return _clockRate; }
	/** Such as the channel count of an audio format; null if none. */
	public String getEncodingParameters () { return _encodingParameters; }

	public SDPRtpMapAttribute (int payloadType, String encodingName, int clockRate, String encodingParameters) {
		super ("rtpmap");
		_payloadType = payloadType;
		_encodingName = encodingName;
		_clockRate = clockRate;
		_encodingParameters = encodingParameters;
	}

	/** "96 VP8/90000", or "111 opus/48000/2" with parameters. */
	@Override
	public String getValue () {
		String value = fm.StringExtensions.format ("{0} {1}/{2}", _payloadType, _encodingName, _clockRate);
		return _encodingParameters == null ? value : value + "/" + _encodingParameters;
	}

	static SDPRtpMapAttribute fromParts (String[] parts) {
		// The limit of 3 keeps later slashes inside the parameters, so "x/8000/2/a" gives
		// parameters "2/a".
		String[] encoding = parts[1].split ("/", 3);
		// No slash means no clock rate and throws ArrayIndexOutOfBoundsException; a non-numeric
		// payload type or rate throws NumberFormatException.
		return new SDPRtpMapAttribute (Integer.parseInt (parts[0]), encoding[0], Integer.parseInt (encoding[1]), encoding.length > 2 ? encoding[2] : null);
	}
}
