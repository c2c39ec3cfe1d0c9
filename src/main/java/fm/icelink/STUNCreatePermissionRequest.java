package fm.icelink;

/**
 * A TURN CreatePermission request, which lets a peer's address send through the allocation
 * (RFC 5766 9).
 */
class STUNCreatePermissionRequest extends STUNMessage {
	public STUNCreatePermissionRequest () {
		super (CreatePermissionMethod, STUNMessageType.Request);
	}

	public STUNXorPeerAddressAttribute getXorPeerAddress () {
		return getAttribute (STUNXorPeerAddressAttribute.class);
	}

	/**
	 * A message holds one attribute of each class, so this replaces any earlier peer address, and
	 * null removes it.
	 */
	public void setXorPeerAddress (STUNXorPeerAddressAttribute value) {
		setAttribute (STUNXorPeerAddressAttribute.class, value);
	}
}
