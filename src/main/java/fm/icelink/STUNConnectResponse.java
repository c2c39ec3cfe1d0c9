package fm.icelink;

/**
 * A response to a TURN-TCP Connect request; a success carries the new connection's id.
 */
class STUNConnectResponse extends STUNMessage {
	public STUNConnectResponse (byte[] transactionId, boolean success) {
		super (ConnectMethod, success ? STUNMessageType.SuccessResponse : STUNMessageType.ErrorResponse, transactionId);
	}

	public STUNConnectionIdAttribute getConnectionId () {
		return getAttribute (STUNConnectionIdAttribute.class);
	}

	/**
	 * CONNECTION-ID names the new peer connection; the client sends it back in a ConnectionBind
	 * request.
	 */
	public void setConnectionId (STUNConnectionIdAttribute value) {
		setAttribute (STUNConnectionIdAttribute.class, value);
	}
}
