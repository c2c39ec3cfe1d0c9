package fm.icelink;

/**
 * Provides read access to a TURN-TCP connection-bind request (RFC 6062), which joins a new client connection to a peer connection.
 */
public class ConnectionBindInfo
{
	private STUNMessage _request;
	private STUNMessage _response;

	/**
	 * The response is null while the request is still pending.
	 */
	ConnectionBindInfo(STUNMessage request, STUNMessage response)
	{
		_request = request;
		_response = response;
	}

	ConnectionBindInfo(STUNMessage request)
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
	 * Gets the id of the peer connection to join, or -1 when the request has none.
	 */
	public long getConnectionId()
	{
		// Unlike a connect, the id is read from the request, which names the peer connection to
		// bind to.
		STUNConnectionIdAttribute connectionId = _request.getAttribute(STUNConnectionIdAttribute.class);
		return (connectionId == null ? -1 : connectionId.getConnectionId());
	}
}
