package fm.icelink;

/**
 * Carries what an attribute creation delegate reads: the attribute's value, the bytes of the
 * message before the attribute (for MESSAGE-INTEGRITY and FINGERPRINT) and the message's
 * transaction id (for the XOR addresses).
 */
class STUNAttributeCreationArgs {
	private byte[] _valueBytes;
	private byte[] _messageBytes;
	/**
	 * The 12-byte transaction id, which the XOR addresses mix into IPv6 addresses after the magic
	 * cookie.
	 */
	private byte[] _transactionId;

	public byte[] getValueBytes () {
		return _valueBytes;
	}

	public byte[] getMessageBytes () {
		return _messageBytes;
	}

	public byte[] getTransactionId () {
		return _transactionId;
	}

	/**
	 * The arrays are stored as given, not copied.
	 */
	public STUNAttributeCreationArgs (byte[] valueBytes, byte[] messageBytes, byte[] transactionId) {
		_valueBytes = valueBytes;
		_messageBytes = messageBytes;
		_transactionId = transactionId;
	}
}
