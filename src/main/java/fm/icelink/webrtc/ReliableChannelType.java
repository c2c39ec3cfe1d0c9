package fm.icelink.webrtc;

/** The channel types that a DCEP open request announces (RFC 8832, section 8.2.2). */
class ReliableChannelType {
	/** A reliable channel with ordered delivery. */
	public static byte getDataChannelReliable () {
		return (byte)0x00;
	}

	/** A reliable channel with unordered delivery. */
	public static byte getDataChannelReliableUnordered () {
		// Only the top bit differs from the reliable type: 0x80 marks unordered delivery.
		return (byte)0x80;
	}
}
