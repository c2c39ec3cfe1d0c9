package fm.icelink;

/** The address family of an IP address. */
public enum AddressType {
	/**
	 * The order of the constants fixes their ordinals: IPv4 is 0 and IPv6 is 1.
	 */
	IPv4,
	IPv6
}
