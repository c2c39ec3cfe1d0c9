package fm.icelink.webrtc;

/** DATA_CHANNEL_ACK (RFC 8832, section 5.2): one byte, 0x02, that answers an open request. */
class WebRTCDCEPDataChannelAck extends WebRTCDCEPMessage {
	public WebRTCDCEPDataChannelAck () {
		__messageType = (byte)0x02;
	}

	/** An ack from its bytes; null unless the first byte is 0x02. */
	public static WebRTCDCEPDataChannelAck parseBytes (byte[] bytes) {
		// bytes must not be null. An empty array gives null, and any bytes after the type byte are
		// ignored.
		if (bytes.length < 1 || bytes[0] != (byte)0x02) {
			return null;
		}
		return new WebRTCDCEPDataChannelAck ();
	}

	public byte[] getBytes () {
		return new byte[] { __messageType };
	}
}
