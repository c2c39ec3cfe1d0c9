package fm.icelink.webrtc;

import fm.BitAssistant;
import fm.Encoding;

/**
 * DATA_CHANNEL_OPEN (RFC 8832, section 5.1): message type 0x03, channel type, priority (2 bytes),
 * reliability parameter (4 bytes), label and protocol lengths (2 bytes each), then the UTF-8
 * label and protocol, all in network order.
 */
class WebRTCDCEPDataChannelOpen extends WebRTCDCEPMessage {
	/** The "normal" priority of RFC 8831, section 6.4. */
	private static final int PRIORITY = 256;

	private byte _channelType;
	private String _label;
	private String _protocol;

	public WebRTCDCEPDataChannelOpen (byte channelType, String label, String protocol) {
		__messageType = (byte)0x03;
		_channelType = channelType;
		// A null label or protocol becomes empty, so getBytes writes a zero length instead of
		// failing.
		_label = (label == null ? "" : label);
		_protocol = (protocol == null ? "" : protocol);
	}

	/** An open request from its bytes; null when they are not a whole one. */
	public static WebRTCDCEPDataChannelOpen parseBytes (byte[] bytes) {
		// 12 bytes is the fixed header; anything shorter cannot hold the two length fields at
		// bytes 8 to 11.
		if (bytes.length < 12 || bytes[0] != (byte)0x03) {
			return null;
		}
		int labelLength = BitAssistant.toIntegerFromShortNetwork (bytes, 8);
		int protocolLength = BitAssistant.toIntegerFromShortNetwork (bytes, 10);
		// Rejects a truncated message. For example, label "chat" with an empty protocol needs 16
		// bytes, and any bytes past that are ignored.
		if (bytes.length < 12 + labelLength + protocolLength) {
			return null;
		}
		String label = Encoding.getUTF8 ().getString (bytes, 12, labelLength);
		String protocol = Encoding.getUTF8 ().getString (bytes, 12 + labelLength, protocolLength);
		// Priority and reliability (bytes 2 to 7) are not read. getBytes on the result always
		// writes PRIORITY and a zero reliability parameter.
		return new WebRTCDCEPDataChannelOpen (bytes[1], label, protocol);
	}

	public byte[] getBytes () {
		byte[] label = Encoding.getUTF8 ().getBytes (_label);
		byte[] protocol = Encoding.getUTF8 ().getBytes (_protocol);
		// Example: label "data" and an empty protocol give 12 + 4 + 0 = 16 bytes.
		byte[] bytes = new byte[12 + label.length + protocol.length];
		bytes[0] = __messageType;
		bytes[1] = _channelType;
		BitAssistant.copy (BitAssistant.getShortBytesFromIntegerNetwork (PRIORITY), 0, bytes, 2, 2);
		// bytes 4 to 7, the reliability parameter, stay 0: a reliable channel has none
		BitAssistant.copy (BitAssistant.getShortBytesFromIntegerNetwork (label.length), 0, bytes, 8, 2);
		BitAssistant.copy (BitAssistant.getShortBytesFromIntegerNetwork (protocol.length), 0, bytes, 10, 2);
		BitAssistant.copy (label, 0, bytes, 12, label.length);
		BitAssistant.copy (protocol, 0, bytes, 12 + label.length, protocol.length);
		return bytes;
	}
}
