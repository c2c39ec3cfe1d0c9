package fm.icelink;

/** The "a=sctpmap" attribute (draft-ietf-mmusic-sctp-sdp-05): the SCTP port, its application protocol and the stream count. */
public class SDPSctpMapAttribute extends SDPAttribute {
	private int _port;
	private String _sctpProtocol;
	private int _streams;

	public int getPort () { return _port; }
	/** Such as "webrtc-datachannel". */
	public String getSctpProtocol () { return _sctpProtocol; }
	/** The number of incoming streams asked for; 0 when the line leaves it out. */
	public int getStreams () { return _streams; }

	public SDPSctpMapAttribute (int port, String sctpProtocol, int streams) {
		super ("sctpmap");
		_port = port;
		_sctpProtocol = sctpProtocol;
		_streams = streams;
	}

	@Override
	public String getValue () {
		// The stream count is always written, so a count of 0 shows as "5000 webrtc-datachannel
		// 0".
		return fm.StringExtensions.format ("{0} {1} {2}", _port, _sctpProtocol, _streams);
	}
}
