package fm.icelink;

/**
 * Pairs the two type bytes of a STUN attribute with the delegate that creates it from its value.
 */
class STUNAttributeRegistration {
	/**
	 * Two bytes, most significant first, such as 0x00 0x20 for XOR-MAPPED-ADDRESS.
	 */
	private byte[] _typeBytes;
	private STUNAttributeCreationDelegate _creationDelegate;

	/** The two type bytes, in network order. */
	public byte[] getTypeBytes () {
		return _typeBytes;
	}

	public void setTypeBytes (byte[] value) {
		_typeBytes = value;
	}

	/** The attribute creation delegate. */
	public STUNAttributeCreationDelegate getCreationDelegate () {
		return _creationDelegate;
	}

	public void setCreationDelegate (STUNAttributeCreationDelegate value) {
		_creationDelegate = value;
	}

	public STUNAttributeRegistration (byte[] typeBytes, STUNAttributeCreationDelegate creationDelegate) {
		// The setters are public, so a registration can be repointed after creation.
		setTypeBytes (typeBytes);
		setCreationDelegate (creationDelegate);
	}
}
