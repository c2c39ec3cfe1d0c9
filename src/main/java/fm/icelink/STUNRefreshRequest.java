package fm.icelink;

/**
 * A TURN Refresh request, which extends an allocation's lifetime or, with a lifetime of 0, ends
 * it (RFC 5766 7).
 */
class STUNRefreshRequest extends STUNMessage {
	public STUNRefreshRequest () {
		super (RefreshMethod, STUNMessageType.Request);
	}

	/**
	 * A lifetime of 0 ends the allocation. Null removes the attribute.
	 */
	public void setLifetime (STUNLifetimeAttribute value) {
		setAttribute (STUNLifetimeAttribute.class, value);
	}
}
