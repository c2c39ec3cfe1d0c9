package fm.icelink;

/**
 * Provides read access to a TURN-TCP connect request (RFC 6062), in which the client asks the server to open a TCP connection to a peer.
 */
public class ConnectInfo
{
	private STUNMessage _request;
	private STUNMessage _response;

	/**
	 * The response is null while the request is still pending.
	 */
	ConnectInfo(STUNMessage request, STUNMessage response)
	{
		_request = request;
		_response = response;
	}

	ConnectInfo(STUNMessage request)
	{
		this(request, null);
	}

	/**
	 * Gets whether the server answered the request with a success.
	 */
	public boolean getSuccess()
	{
		// A pending request (null response) and an error response both count as no success.
		return (_response != null && STUNMessageType.SuccessResponse.equals(_response.getMessageType()));
	}

	/**
	 * Gets the address of the peer to connect to, or null.
	 */
	public TransportAddress getPeerAddress()
	{
		// Read from the request, so it is available before the server answers; null when the
		// request has no XOR-PEER-ADDRESS.
		STUNXorPeerAddressAttribute peerAddress = _request.getAttribute(STUNXorPeerAddressAttribute.class);
		return (peerAddress == null ? null : new TransportAddress(peerAddress.getIPAddress(), peerAddress.getPort()));
	}

	/**
	 * Gets the id the server gave the new peer connection, or -1 while there is none.
	 */
	public long getConnectionId()
	{
		// The id comes only from the response, so it stays -1 until a response is set.
		STUNConnectionIdAttribute connectionId = (_response == null ? null : _response.getAttribute(STUNConnectionIdAttribute.class));
		return (connectionId == null ? -1 : connectionId.getConnectionId());
	}
}
