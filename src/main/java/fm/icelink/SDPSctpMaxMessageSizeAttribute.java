package fm.icelink;

/** The "a=max-message-size" attribute (RFC 8841): the largest SCTP message the sender of the SDP accepts. */
public class SDPSctpMaxMessageSizeAttribute extends SDPAttribute {
	/**
	 * A long, so sizes above Integer.MAX_VALUE fit.
	 */
	private long _maxMessageSize;

	public long getMaxMessageSize () { return _maxMessageSize; }

	public SDPSctpMaxMessageSizeAttribute (long maxMessageSize) {
		super ("max-message-size");
		_maxMessageSize = maxMessageSize;
	}

	@Override
	public String getValue () {
		// Written as a plain decimal.
		return Long.toString (_maxMessageSize);
	}
}
