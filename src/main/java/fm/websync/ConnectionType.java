package fm.websync;

/**
 * A way a client and a server exchange messages.
 */
public enum ConnectionType {
	/**
	 * Renaming a constant changes the name that name() and valueOf() use.
	 */
	LongPolling,
	CallbackPolling,
	WebSocket,
	IFrame,
	Flash,
	/** A name the client does not know. */
	Unknown
}
