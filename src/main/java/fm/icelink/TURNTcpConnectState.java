package fm.icelink;

import fm.SingleAction;

/**
 * A TURN-TCP Connect request while the server connects to the peer: the request, the response
 * once there is one, the event args and the callback that sends the response.
 */
class TURNTcpConnectState {
	private STUNConnectRequest _request;
	/**
	 * Stays null until set; the state exists while the peer connection is still being made.
	 */
	private STUNMessage _response;
	private ServerEventArgs _serverArgs;
	/**
	 * Sends the response to the client once the connect attempt has an outcome.
	 */
	private SingleAction<STUNMessage> _callback;

	public STUNConnectRequest getRequest () {
		return _request;
	}

	public void setRequest (STUNConnectRequest value) {
		_request = value;
	}

	public STUNMessage getResponse () {
		return _response;
	}

	public void setResponse (STUNMessage value) {
		_response = value;
	}

	public ServerEventArgs getServerArgs () {
		return _serverArgs;
	}

	public void setServerArgs (ServerEventArgs value) {
		_serverArgs = value;
	}

	public SingleAction<STUNMessage> getCallback () {
		return _callback;
	}

	public void setCallback (SingleAction<STUNMessage> value) {
		_callback = value;
	}
}
