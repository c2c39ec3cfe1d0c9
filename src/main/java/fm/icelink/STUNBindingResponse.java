package fm.icelink;

/**
 * A success or error response to a STUN Binding request, with the request's transaction id.
 */
class STUNBindingResponse extends STUNMessage {
	public STUNBindingResponse (byte[] transactionId, boolean success) {
		// The transaction id must be the request's, so the client can match the response to it.
		super (BindingMethod, success ? STUNMessageType.SuccessResponse : STUNMessageType.ErrorResponse, transactionId);
	}

	public void setXorMappedAddress (STUNXorMappedAddressAttribute value) {
		setAttribute (STUNXorMappedAddressAttribute.class, value);
	}
}
