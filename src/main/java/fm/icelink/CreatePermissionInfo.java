package fm.icelink;

/**
 * Provides read access to a TURN create-permission request, which lets a peer address use the allocation.
 */
public class CreatePermissionInfo
{
	private STUNMessage _request;
	private STUNMessage _response;

	/**
	 * The response is null while the request is still pending.
	 */
	CreatePermissionInfo(STUNMessage request, STUNMessage response)
	{
		_request = request;
		_response = response;
	}

	CreatePermissionInfo(STUNMessage request)
	{
		this(request, null);
	}

	/**
	 * Gets whether the server answered the request with a success.
	 */
	public boolean getSuccess()
	{
		// A null response means the request is still pending, so it is not a success.
		return (_response != null && STUNMessageType.SuccessResponse.equals(_response.getMessageType()));
	}

	/**
	 * Gets the address of the peer to permit, or null.
	 */
	public TransportAddress getPeerAddress()
	{
		// Read from the request, so it is available while pending; null when the request has no
		// XOR-PEER-ADDRESS.
		STUNXorPeerAddressAttribute peerAddress = _request.getAttribute(STUNXorPeerAddressAttribute.class);
		return (peerAddress == null ? null : new TransportAddress(peerAddress.getIPAddress(), peerAddress.getPort()));
	}
}
