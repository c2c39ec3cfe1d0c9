package fm.icelink;

/** The transport a server event arrived on. */
public enum ProtocolType {
	/**
	 * Only UDP and TCP are distinguished.
	 */
	Udp,
	Tcp
}
