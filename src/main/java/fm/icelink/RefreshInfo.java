package fm.icelink;

/**
 * Provides read access to a TURN refresh request, which extends the lifetime of an allocation or, with a lifetime of 0, ends it.
 */
public class RefreshInfo
{
	private STUNMessage _request;
	private STUNMessage _response;

	/**
	 * The response is null while the request is still pending.
	 */
	RefreshInfo(STUNMessage request, STUNMessage response)
	{
		_request = request;
		_response = response;
	}

	RefreshInfo(STUNMessage request)
	{
		this(request, null);
	}

	/**
	 * Gets whether the server answered the request with a success.
	 */
	public boolean getSuccess()
	{
		// False both while pending and after an error response, so it alone cannot tell them
		// apart.
		return (_response != null && STUNMessageType.SuccessResponse.equals(_response.getMessageType()));
	}

	/**
	 * Gets the lifetime the server has given the allocation, or -1 while there is no response with one.
	 */
	public int getLifetime()
	{
		STUNLifetimeAttribute lifetime = (_response == null ? null : _response.getLifetime());
		// -1 covers both a pending request and a response without a LIFETIME attribute. 0 means
		// the allocation was ended.
		return (lifetime == null ? -1 : lifetime.getLifetime());
	}
}
