package fm.icelink;

/**
 * Provides read/write access to the TURN allocation.
 *
 */
public class AllocateInfo
{
	private STUNMessage _request;
	private STUNMessage _response;

	/**
	 * The response may be null while the request is still pending; getters that read the response
	 * fall back to -1, null or false in that case.
	 */
	AllocateInfo(STUNMessage request, STUNMessage response)
	{
		_request = request;
		_response = response;
	}

	AllocateInfo(STUNMessage request)
	{
		this(request, null);
	}

	/**
	 * Gets whether the allocation will reserve the next highest port number (and return the port number and reservation token for this reservation to the client).
	 */
	public boolean getEvenPort()
	{
		return (_request.getEvenPort() != null);
	}

	/**
	 * Gets lifetime the TURN server has allocated for the client.
	 */
	public int getLifetime()
	{
		// Returns -1 while there is no response, or when the response carries no LIFETIME
		// attribute, so callers can tell "unknown" apart from a real lifetime.
		int lifetime = -1;

		if (_response != null)
		{
                        STUNLifetimeAttribute lifetimeAttribute = _response.getLifetime();
			if (lifetimeAttribute != null)
			{
                                lifetime = lifetimeAttribute.getLifetime();
			}
		}

		return lifetime;
	}

	/**
	 * Gets the value of the nonce attribute.
	 */
	public String getNonce()
	{
                STUNNonceAttribute nonceAttribute = _request.getNonce();
		return (nonceAttribute == null ? null : nonceAttribute.getValue());
	}

	/**
	 * Gets the value of the realm attribute.
	 */
	public String getRealm()
	{
                STUNRealmAttribute realmAttribute = _request.getRealm();
		return (realmAttribute == null ? null : realmAttribute.getValue());
	}

	/**
	 * Gets the proposed reservation token.
	 */
	public byte[] getReservationToken()
	{
		// Stays null until a response exists and carries a RESERVATION-TOKEN attribute.
		byte[] reservationToken = null;

		if (_response != null)
		{
                        STUNReservationTokenAttribute reservationTokenAttribute = _response.getReservationToken();
			if (reservationTokenAttribute != null)
			{
				reservationToken = reservationTokenAttribute.getToken();
			}
		}

		return reservationToken;
	}

	/**
	 * Gets whether the TURN server should reserve the next highest port number for use with a reservation token. This
	 * requires setting the Even-Port attribute and setting the R portion of it to 1.
	 */
	public boolean getReserveNextHigher()
	{
                STUNEvenPortAttribute evenPort = _request.getEvenPort();
		// With no Even-Port attribute on the request, the reserve flag reads as false.
		return (evenPort == null ? false : evenPort._reserveNextHigher);
	}

	/**
	 * Gets the relayed transport address allocated by the TURN server to the client.
	 */
	public TransportAddress getSocketAddress()
	{
		TransportAddress socketAddress = null;

		if (_response != null)
		{
                        STUNXorRelayedAddressAttribute relayedAddress = _response.getXorRelayedAddress();
			if (relayedAddress != null)
			{
                                // Builds a new TransportAddress from the relayed IP and port on
                                // every call.
                                socketAddress = new TransportAddress(relayedAddress.getIPAddress(), relayedAddress.getPort());
			}
		}

		return socketAddress;
	}

	/**
	 * Gets the flag indicating if the allocation was successful.
	 */
	public boolean getSuccess()
	{
		boolean success = false;

		if (_response != null)
		{
                        STUNMessageType messageType = _response.getMessageType();
			// On this branch messageType is null, so the comparison below is false and success
			// stays false.
			if (messageType == null)
			{
                                if (messageType == STUNMessageType.SuccessResponse)
				{
					success = true;
				}
			}
			else
			{
                                success = messageType.equals(STUNMessageType.SuccessResponse);
			}
		}

		return success;
	}

	/**
	 * Gets the value of the username attribute in an allocation request.
	 */
	public String getUsername()
	{
                STUNUsernameAttribute usernameAttribute = _request.getUsername();
		return (usernameAttribute == null ? null : usernameAttribute.getValue());
	}

	/**
	 * Sets whether the allocation will reserve the next highest port number (and return the port number and reservation token for this reservation to the client).
	 */
	public void setEvenPort(boolean value)
	{
                // Rebuilds the Even-Port attribute from the current reserve-next-higher flag, so
                // calling this with true keeps that flag as it was; false removes the attribute.
                if (value)
                {
                        _request.setEvenPort(new STUNEvenPortAttribute(getReserveNextHigher()));
                }
                else
                {
                        _request.setEvenPort(null);
                }
	}

	/**
	 * Sets the value of the nonce attribute.
	 */
	public void setNonce(String value) throws Exception
	{
                _request.setNonce(new STUNNonceAttribute(value));
	}

	/**
	 * Sets the value of the realm attribute.
	 */
	public void setRealm(String value) throws Exception
	{
                _request.setRealm(new STUNRealmAttribute(value));
	}

	/**
	 * Sets whether the TURN server should reserve the next highest port number for use with a reservation token. This
	 * requires setting the Even-Port attribute and setting the R portion of it to 1.
	 */
	public void setReserveNextHigher(boolean value)
	{
                // Always replaces any existing Even-Port attribute, so after this call getEvenPort
                // returns true even when value is false.
                _request.setEvenPort(new STUNEvenPortAttribute(value));
	}

	/**
	 * Sets the value of the username attribute in an allocation request.
	 */
	public void setUsername(String value) throws Exception
	{
                _request.setUsername(new STUNUsernameAttribute(value));
	}
}
