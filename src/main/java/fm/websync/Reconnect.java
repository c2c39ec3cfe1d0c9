package fm.websync;

/**
 * What a server advises a client to do when its connection ends.
 */
public enum Reconnect {
	/** Connect again with the same client id. */
	Retry,
	/** Start again with a handshake. */
	Handshake,
	/** Do not reconnect. */
	None
}
