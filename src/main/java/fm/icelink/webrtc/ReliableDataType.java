package fm.icelink.webrtc;

/** The type of the data received on a reliable data channel. */
public enum ReliableDataType {
	String,
	Binary
}
