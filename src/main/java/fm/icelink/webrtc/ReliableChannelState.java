package fm.icelink.webrtc;

/** The state of a reliable data channel: closed, opening (an open request was sent and not yet acknowledged) or open. */
public enum ReliableChannelState {
	Closed,
	Requested,
	Open
}
