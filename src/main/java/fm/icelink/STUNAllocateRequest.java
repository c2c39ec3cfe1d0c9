package fm.icelink;

/**
 * A TURN Allocate request, which asks the server for a relayed transport address (RFC 5766 6).
 */
class STUNAllocateRequest extends STUNMessage {
	public STUNAllocateRequest () {
		super (AllocateMethod, STUNMessageType.Request);
	}

	/**
	 * TURN requires REQUESTED-TRANSPORT in every Allocate request (RFC 5766 6.1).
	 */
	public void setRequestedTransport (STUNRequestedTransportAttribute value) {
		setAttribute (STUNRequestedTransportAttribute.class, value);
	}
}
