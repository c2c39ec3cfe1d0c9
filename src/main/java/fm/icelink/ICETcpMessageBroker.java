package fm.icelink;

import fm.Action3;
import fm.ByteCollection;
import fm.Convert;
import fm.IntegerHolder;
import fm.SingleAction;
import fm.TcpReceiveArgs;
import fm.TcpReceiveFailureArgs;
import fm.TcpReceiveSuccessArgs;
import fm.TcpSocket;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The TCP twin of ICEUdpMessageBroker, for the requests of TCP candidates on one connection (the
 * real socket when there is one, else the virtual one). STUN messages are self-delimiting on the
 * stream: a request is sent once (TCP is reliable), a response is matched to its request by
 * transaction id, a request from the other side is handed on, and bytes that do not start a STUN
 * message are data. With a TURN relay given, a request goes in a Send indication; a Data
 * indication received is unwrapped.
 */
class ICETcpMessageBroker extends ICEMessageBroker {
	private TcpSocket _socket;
	private VirtualTcpSocket _virtualSocket;
	private StreamProtocol _protocol;
	private Action3<byte[], TransportAddress, Boolean> _onData;
	private Action3<STUNMessage, TransportAddress, Boolean> _onSTUNRequest;
	private Action3<STUNMessage, TransportAddress, Boolean> _onSTUNResponse;
	private Action3<byte[], TransportAddress, TransportAddress> _onSendData;
	private SingleAction<ICESendRequestArgs> _onSendRequest;
	private SingleAction<ICESendResponseArgs> _onSendResponse;
	/**
	 * Keyed by the Base64 of the transaction id, because byte arrays hash by identity and a
	 * response's id would never match. Guarded by its own lock.
	 */
	private HashMap<String, ICESendRequestArgs> _transactions = new HashMap<String, ICESendRequestArgs> ();
	/**
	 * Holds bytes across reads until a whole STUN message is in. Its lock also guards _receiving.
	 */
	private ByteCollection _received = new ByteCollection ();
	/**
	 * Ensures only one receiveAsync is outstanding at a time.
	 */
	private boolean _receiving;

	public ICETcpMessageBroker (TcpSocket socket, VirtualTcpSocket virtualSocket, StreamProtocol protocol) throws Exception {
		// One socket is needed; when both are given, the real socket is used throughout.
		if (socket == null && virtualSocket == null) {
			throw new Exception ("socket cannot be null.");
		}
		_socket = socket;
		_virtualSocket = virtualSocket;
		_protocol = protocol;
	}

	StreamProtocol getProtocol () {
		return _protocol;
	}

	void setOnData (Action3<byte[], TransportAddress, Boolean> value) {
		_onData = value;
	}

	void setOnSTUNRequest (Action3<STUNMessage, TransportAddress, Boolean> value) {
		_onSTUNRequest = value;
	}

	void setOnSTUNResponse (Action3<STUNMessage, TransportAddress, Boolean> value) {
		_onSTUNResponse = value;
	}

	void setOnSendData (Action3<byte[], TransportAddress, TransportAddress> value) {
		_onSendData = value;
	}

	void setOnSendRequest (SingleAction<ICESendRequestArgs> value) {
		_onSendRequest = value;
	}

	void setOnSendResponse (SingleAction<ICESendResponseArgs> value) {
		_onSendResponse = value;
	}

	public boolean getIsClosed () {
		return _socket != null ? _socket.getIsClosed () : _virtualSocket.getIsClosed ();
	}

	private TransportAddress getRemoteAddress () {
		return _socket != null ? new TransportAddress (_socket.getRemoteIPAddress (), _socket.getRemotePort ()) : new TransportAddress (_virtualSocket.getRemoteIPAddress (), _virtualSocket.getRemotePort ());
	}

	/** Sends the bytes, in a Send indication to the peer's address when a relay is given. */
	private void send (byte[] buffer, TransportAddress address, TransportAddress turnRelay) throws Exception {
		if (turnRelay != null) {
			STUNSendIndication indication = new STUNSendIndication ();
			// The XOR is keyed on this same indication's transaction id, so the attribute must be
			// built from it.
			indication.setXorPeerAddress (new STUNXorPeerAddressAttribute (address.getIPAddress (), address.getPort (), indication.getTransactionId ()));
			indication.setData (new STUNDataAttribute (buffer));
			buffer = indication.getBytes ();
		}
		if (_socket != null) {
			_socket.send (buffer);
		} else {
			_virtualSocket.send (buffer);
		}
		// Starts reading after the first send so the response can arrive; this returns at once if
		// the loop already runs.
		receive ();
	}

	/** Sends a request and keeps it open until its response comes or the connection fails. */
	public void sendRequest (ICESendRequestArgs e) throws Exception {
		String transactionId = Convert.toBase64String (e.getRequest ().getTransactionId ());
		// Registered before the send so a response that arrives at once still finds its request.
		synchronized (_transactions) {
			_transactions.put (transactionId, e);
		}
		e.setAttempt (e.getAttempt () + 1);
		try {
			send (e.getRequest ().getBytes (), e.getAddress (), e.getTurnRelay ());
			if (_onSendRequest != null) {
				// Raised only after the bytes were written.
				_onSendRequest.invoke (e);
			}
		} catch (Exception ex) {
			// Removed so a late response cannot finish the request a second time.
			synchronized (_transactions) {
				_transactions.remove (transactionId);
			}
			finish (e, null, null, new Exception ("Could not send request. " + ex.getMessage (), ex));
		}
	}

	/** Starts the receive loop unless it runs. */
	private void receive () {
		synchronized (_received) {
			if (_receiving || getIsClosed ()) {
				return;
			}
			_receiving = true;
		}
		TcpReceiveArgs args = new TcpReceiveArgs (null);
		args.setOnSuccess (new SingleAction<TcpReceiveSuccessArgs> () {
			public void invoke (TcpReceiveSuccessArgs e) {
				synchronized (_received) {
					// Cleared before processing so the receive() call below can start the next
					// read.
					_receiving = false;
				}
				process (e.getBuffer ());
				receive ();
			}
		});
		args.setOnFailure (new SingleAction<TcpReceiveFailureArgs> () {
			public void invoke (TcpReceiveFailureArgs e) {
				// _receiving stays true after a failure, so no later send restarts the loop on
				// this connection.
				failAll (e.getException ());
			}
		});
		if (_socket != null) {
			_socket.receiveAsync (args);
		} else {
			_virtualSocket.receiveAsync (args);
		}
	}

	/** Takes the STUN messages off the front of what was received; the rest that is not STUN is data. */
	private void process (byte[] buffer) {
		TransportAddress remoteAddress = getRemoteAddress ();
		while (true) {
			STUNMessage message;
			byte[] data = null;
			synchronized (_received) {
				_received.addRange (buffer);
				// Emptied so later turns of the loop only parse what is left in _received.
				buffer = new byte[0];
				IntegerHolder length = new IntegerHolder (0);
				byte[] bytes = _received.toArray ();
				message = STUNMessage.parseBytes (bytes, length);
				if (message != null) {
					_received.removeRange (0, length.getValue ());
				} else if (bytes.length > 0 && !startsMessage (bytes)) {
					data = bytes;
					_received.removeRange (0, bytes.length);
				}
			}
			if (message == null) {
				if (data != null && _onData != null) {
					_onData.invoke (data, remoteAddress, false);
				}
				return;
			}
			boolean relayed = false;
			TransportAddress address = remoteAddress;
			if (message instanceof STUNDataIndication) {
				STUNDataIndication indication = (STUNDataIndication)message;
				relayed = true;
				address = new TransportAddress (indication.getXorPeerAddress ().getIPAddress (), indication.getXorPeerAddress ().getPort ());
				message = STUNMessage.parseBytes (indication.getData ().getData ());
				if (message == null) {
					if (_onData != null) {
						_onData.invoke (indication.getData ().getData (), address, true);
					}
					// A relayed payload that is not STUN is data from the peer; go on to the next
					// buffered message.
					continue;
				}
			}
			ICESendRequestArgs request;
			synchronized (_transactions) {
				// Removed so each request is finished once. A repeated response then matches
				// nothing and is dropped, because it is not a request.
				request = _transactions.remove (Convert.toBase64String (message.getTransactionId ()));
			}
			if (request != null) {
				if (_onSTUNResponse != null) {
					_onSTUNResponse.invoke (message, address, relayed);
				}
				finish (request, message, address, null);
			} else if (message.getMessageType () == STUNMessageType.Request && _onSTUNRequest != null) {
				_onSTUNRequest.invoke (message, address, relayed);
			}
		}
	}

	/** True while the bytes could be the start of a STUN message that has not all come yet. */
	private static boolean startsMessage (byte[] bytes) {
		// The first two bits of a STUN message are always zero.
		if ((bytes[0] & 0xC0) != 0) {
			return false;
		}
		// Bytes 4 to 7 are the magic cookie; only the bytes received so far are checked.
		for (int i = 4; i < 8 && i < bytes.length; i++) {
			if (bytes[i] != STUNMessage.getMagicCookie ()[i - 4]) {
				return false;
			}
		}
		// The header is 20 bytes with the body length at offset 2. For example, a length of 16
		// needs 36 bytes: with 30 received this returns true (wait), and with 40 it returns false,
		// so the bytes are data.
		return bytes.length < 20 || 20 + fm.BitAssistant.toIntegerFromShortNetwork (bytes, 2) > bytes.length;
	}

	/** Fails the open requests once the connection can no longer receive. */
	private void failAll (Exception exception) {
		ArrayList<ICESendRequestArgs> requests;
		synchronized (_transactions) {
			// Copied and cleared under the lock; finish then runs outside it, so callbacks can
			// send new requests without deadlock.
			requests = new ArrayList<ICESendRequestArgs> (_transactions.values ());
			_transactions.clear ();
		}
		for (ICESendRequestArgs request : requests) {
			finish (request, null, null, new Exception ("Could not receive response. " + (exception == null ? "" : exception.getMessage ()), exception));
		}
	}

	/** Raises the success (or, for an error response or an exception, the failure) and the completion of a request. */
	private void finish (ICESendRequestArgs e, STUNMessage response, TransportAddress remoteAddress, Exception exception) {
		// Response is non-null whenever no exception is given, because only process passes one.
		if (exception == null && response.getMessageType () == STUNMessageType.ErrorResponse) {
			STUNErrorCodeAttribute errorCode = response.getErrorCode ();
			exception = errorCode == null ? new STUNInvalidErrorCodeException ("Error response received, but no error code was supplied.") : STUNException.createException (errorCode.getCode (), response);
			// createException gives null for a code it has no type for.
			if (exception == null) {
				exception = new STUNUnknownErrorCodeException ("Server responded with an unknown error code (" + errorCode.getCode () + ").", errorCode.getCode ());
			}
		}
		// Exactly one of success or failure is raised, then completion always follows.
		if (exception == null && e.getOnSuccess () != null) {
			ICESendRequestSuccessArgs success = new ICESendRequestSuccessArgs ();
			success.setMessageBroker (this);
			success.setRequest (e.getRequest ());
			success.setAddress (e.getAddress ());
			success.setAttempt (e.getAttempt ());
			success.setMaxAttempts (e.getMaxAttempts ());
			success.setTurnRelay (e.getTurnRelay ());
			success.setDynamicProperties (e.getDynamicProperties ());
			success.setResponse (response);
			success.setRemoteAddress (remoteAddress);
			e.getOnSuccess ().invoke (success);
		}
		if (exception != null && e.getOnFailure () != null) {
			ICESendRequestFailureArgs failure = new ICESendRequestFailureArgs ();
			failure.setMessageBroker (this);
			failure.setRequest (e.getRequest ());
			failure.setAddress (e.getAddress ());
			failure.setAttempt (e.getAttempt ());
			failure.setMaxAttempts (e.getMaxAttempts ());
			failure.setTurnRelay (e.getTurnRelay ());
			failure.setDynamicProperties (e.getDynamicProperties ());
			failure.setException (exception);
			e.getOnFailure ().invoke (failure);
		}
		if (e.getOnComplete () != null) {
			ICESendRequestCompleteArgs complete = new ICESendRequestCompleteArgs ();
			complete.setMessageBroker (this);
			complete.setRequest (e.getRequest ());
			complete.setAddress (e.getAddress ());
			complete.setAttempt (e.getAttempt ());
			complete.setMaxAttempts (e.getMaxAttempts ());
			complete.setTurnRelay (e.getTurnRelay ());
			complete.setDynamicProperties (e.getDynamicProperties ());
			e.getOnComplete ().invoke (complete);
		}
	}
}
