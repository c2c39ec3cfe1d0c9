package fm.icelink;

/**
 * A response to a TURN-TCP ConnectionBind request.
 */
class STUNConnectionBindResponse extends STUNMessage {
	/**
	 * The transaction id must be the request's own, so that the response matches its request.
	 */
	public STUNConnectionBindResponse (byte[] transactionId, boolean success) {
		super (ConnectionBindMethod, success ? STUNMessageType.SuccessResponse : STUNMessageType.ErrorResponse, transactionId);
	}
}
