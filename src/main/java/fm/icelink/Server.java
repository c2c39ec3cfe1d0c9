package fm.icelink;

import fm.BitAssistant;
import fm.BooleanHolder;
import fm.DateExtensions;
import fm.Delegate;
import fm.Holder;
import fm.Log;
import fm.SingleAction;
import fm.TcpAcceptArgs;
import fm.TcpAcceptCompleteArgs;
import fm.TcpAcceptSuccessArgs;
import fm.TcpSocket;
import fm.UdpReceiveArgs;
import fm.UdpReceiveCompleteArgs;
import fm.UdpReceiveFailureArgs;
import fm.UdpReceiveSuccessArgs;
import fm.UdpSocket;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * A STUN/TURN server on one address and port, over UDP and TCP. It answers Binding requests over
 * UDP with the address that it sees the client at (RFC 5389), and keeps TURN-TCP allocations
 * (RFC 5766 and 6062) for the users it knows, with long-term credentials: over a client's control connection,
 * Allocate gives a relayed address and Connect opens a connection from it to a peer; a second
 * client connection, joined to that one by ConnectionBind, then carries the data both ways. Each
 * request raises a Before event, which a handler may cancel, and an After event. An allocation
 * ends with its lifetime, a refresh of lifetime 0 or its control connection.
 */
public class Server
{
	/**
	 * The IANA protocol number for TCP, as carried in REQUESTED-TRANSPORT (UDP would be 17).
	 */
	private static final int TcpProtocol = 6;
	/**
	 * Lifetimes are in seconds: 600 is the RFC 5766 default of ten minutes, and it is also the
	 * floor.
	 */
	private static final int DefaultLifetime = 600;
	private static final int MaxLifetime = 3600;
	/**
	 * A nonce that was handed out stays valid for one hour.
	 */
	private static final int NonceLifetime = 3600;

	private String _realm = "icelink";
	/**
	 * Maps each username to its password. Read and written only under _lock.
	 */
	private HashMap<String, String> _passwords = new HashMap<String, String>();
	/**
	 * Maps each nonce to its expiry. Only nonces issued in a 401 or 438 response are accepted.
	 */
	private HashMap<String, Date> _nonces = new HashMap<String, Date>();
	/**
	 * Keyed by the client address string, so each client address has at most one allocation.
	 */
	private HashMap<String, TURNAllocation> _allocations = new HashMap<String, TURNAllocation>();
	private ArrayList<TURNTcpConnection> _connections = new ArrayList<TURNTcpConnection>();
	/**
	 * Guards _passwords, _nonces, _allocations and _connections.
	 */
	private Object _lock = new Object();
	private SingleAction<ServerEventArgs> _onEvent;
	private TransportAddress _address;
	private UdpSocket _udpSocket;
	private UdpReceiveArgs _udpReceiveArgs;
	private TcpSocket _tcpSocket;
	private TcpAcceptArgs _tcpAcceptArgs;

	/**
	 * The relayed address connects out only, so no peer connection is accepted on it (a peer could
	 * reach the client only with a ConnectionAttempt indication); one that came would be closed.
	 */
	private SingleAction<TURNSocketAcceptedArgs> _onAccept = new SingleAction<TURNSocketAcceptedArgs>() { public void invoke(TURNSocketAcceptedArgs e)
	{
		e.getSocket().close();
	}};

	/**
	 * Gets the realm of the long-term credentials.
	 */
	public String getRealm()
	{
		return _realm;
	}

	/**
	 * Sets the realm of the long-term credentials.
	 */
	public void setRealm(String value)
	{
		_realm = value;
	}

	/**
	 * Gets the port that the server listens on, once started.
	 */
	public int getPort()
	{
		return _address.getPort();
	}

	/**
	 * Adds a user who may allocate relayed addresses.
	 */
	public void addUser(String username, String password)
	{
		synchronized (_lock)
		{
			_passwords.put(username, password);
		}
	}

	/**
	 * Adds a handler for the server's events; in a Before event it may cancel the request.
	 */
	public SingleAction<ServerEventArgs> addOnEvent(SingleAction<ServerEventArgs> handler)
	{
		_onEvent = Delegate.combine(_onEvent, handler);
		// Returned so the caller can later pass it to removeOnEvent.
		return handler;
	}

	public void removeOnEvent(SingleAction<ServerEventArgs> handler)
	{
		_onEvent = Delegate.remove(_onEvent, handler);
	}

	/**
	 * Starts listening for UDP and TCP on the address and port (port 0 for a free one).
	 */
	public void start(String ipAddress, int port) throws Exception
	{
		// A colon in the address means IPv6.
		_udpSocket = new UdpSocket(ipAddress.indexOf(':') >= 0);
		BooleanHolder busy = new BooleanHolder(false);
		_udpSocket.bind(ipAddress, port, busy);
		if (busy.getValue())
		{
			throw new Exception("The port is in use.");
		}
		_tcpSocket = new TcpSocket();
		try
		{
			// TCP listens on the port UDP actually got, so both share one port even when port 0
			// picked a free one.
			_tcpSocket.listen(ipAddress, _udpSocket.getLocalPort());
		}
		catch (Exception ex)
		{
			// Closes the bound UDP socket so a failed start leaves no port held.
			_udpSocket.close();
			throw ex;
		}
		_address = new TransportAddress(_udpSocket.getLocalIPAddress(), _udpSocket.getLocalPort());

		_udpReceiveArgs = new UdpReceiveArgs(null);
		_udpReceiveArgs.setOnSuccess(new SingleAction<UdpReceiveSuccessArgs>() { public void invoke(UdpReceiveSuccessArgs e)
		{
			processUdp(e);
			// The next receive is queued only after this datagram has been answered.
			receiveUdp();
		}});
		_tcpAcceptArgs = new TcpAcceptArgs(null);
		_tcpAcceptArgs.setOnSuccess(new SingleAction<TcpAcceptSuccessArgs>() { public void invoke(TcpAcceptSuccessArgs e)
		{
			TURNTcpConnection connection = new TURNTcpConnection(Server.this, e.getAcceptSocket(), null);
			synchronized (_lock)
			{
				// Sweeping before each add keeps closed connections from piling up in the list.
				sweep();
				_connections.add(connection);
			}
			// The connection starts only once it is in the list, so tryGetTcpConnection can find
			// it from its first request on.
			connection.startListening();
		}});
		_tcpAcceptArgs.setOnComplete(new SingleAction<TcpAcceptCompleteArgs>() { public void invoke(TcpAcceptCompleteArgs e)
		{
			// The accept is re-armed after each one, until stop closes the socket.
			if (!_tcpSocket.getIsClosed())
			{
				_tcpSocket.acceptAsync(_tcpAcceptArgs);
			}
		}});

		receiveUdp();
		_tcpSocket.acceptAsync(_tcpAcceptArgs);
	}

	/**
	 * Stops listening, and closes every connection and allocation.
	 */
	public void stop()
	{
		_udpSocket.close();
		_tcpSocket.close();
		synchronized (_lock)
		{
			for (TURNTcpConnection connection : _connections)
			{
				connection.getSocket().close();
			}
			for (TURNAllocation allocation : _allocations.values())
			{
				allocation.close();
			}
			_connections.clear();
			_allocations.clear();
		}
	}

	/**
	 * Takes the datagrams that are queued at once; when none is, the receive's success action
	 * brings the next one.
	 */
	private void receiveUdp()
	{
		Holder<UdpReceiveSuccessArgs> success = new Holder<UdpReceiveSuccessArgs>(null);
		// True means a datagram was already queued and is in success. False means the success
		// action will run later and call receiveUdp again. Looping here avoids deep recursion.
		while (_udpSocket.receiveAsync(_udpReceiveArgs, success, new Holder<UdpReceiveFailureArgs>(null), new Holder<UdpReceiveCompleteArgs>(null)))
		{
			processUdp(success.getValue());
		}
	}

	/**
	 * Answers a request that came over UDP. There are no UDP relays, so only Binding succeeds.
	 * Indications and responses get no answer.
	 */
	private void processUdp(UdpReceiveSuccessArgs e)
	{
		STUNMessage request = STUNMessage.parseBytes(e.getBuffer());
		// Unparsable datagrams, indications and responses are dropped without an answer.
		if (request == null || !STUNMessageType.Request.equals(request.getMessageType()))
		{
			return;
		}
		TransportAddress clientAddress = new TransportAddress(e.getRemoteIPAddress(), e.getRemotePort());
		STUNMessage response;
		try
		{
			if (request instanceof STUNBindingRequest)
			{
				response = processBindingRequest(request, clientAddress);
			}
			else if (request instanceof STUNAllocateRequest)
			{
				// Over UDP, an Allocate ends in 401/400/438 for bad credentials, 442 for a UDP
				// transport, and 400 otherwise. The holders are discarded.
				response = processAllocateRequest((STUNAllocateRequest)request, ProtocolType.Udp, _address, _udpSocket, null, clientAddress, new Holder<byte[]>(null), new Holder<TURNAllocation>(null));
			}
			else
			{
				throw new STUNBadRequestException();
			}
		}
		catch (Exception ex)
		{
			// Any failure becomes an error response, so the client always gets an answer.
			response = createExceptionResponse(request, clientAddress, ex);
		}
		try
		{
			_udpSocket.send(response.getBytes(), clientAddress.getIPAddress(), clientAddress.getPort());
		}
		catch (Exception ex)
		{
			// Only logged, because the client retransmits a request that gets no answer.
			Log.debug("Could not send STUN response.", ex);
		}
	}

	private STUNMessage processBindingRequest(STUNMessage request, TransportAddress clientAddress)
	{
		ServerEventArgs e = new ServerEventArgs(this, clientAddress);
		if (!raiseBeforeEvent(EventType.BeforeBinding, ProtocolType.Udp, e))
		{
			return createErrorResponse(request, clientAddress, e.getCancelledError());
		}
		STUNBindingResponse response = new STUNBindingResponse(request.getTransactionId(), true);
		response.setXorMappedAddress(new STUNXorMappedAddressAttribute(clientAddress.getIPAddress(), clientAddress.getPort(), request.getTransactionId()));
		// Raised after the response is built but before it is sent.
		raiseAfterEvent(EventType.AfterBinding, ProtocolType.Udp, e);
		return response;
	}

	/**
	 * Allocates a relayed TCP address for a TCP control connection (RFC 6062 5.1), from which the
	 * server connects to the peers the client asks for. The UDP socket the request came on is
	 * given for a UDP relay, which this server does not make (442).
	 */
	STUNMessage processAllocateRequest(STUNAllocateRequest request, ProtocolType protocolType, TransportAddress serverAddress, UdpSocket udpSocket, VirtualUdpSocket virtualUdpSocket, TransportAddress clientAddress, Holder<byte[]> encryptionKey, Holder<TURNAllocation> allocation) throws Exception
	{
		// checkNonce must run first: it guarantees the username that authenticate reads is not
		// null.
		checkNonce(request, clientAddress, RelayOperation.Allocate);
		authenticate(request, clientAddress, RelayOperation.Allocate, encryptionKey);

		STUNRequestedTransportAttribute transport = request.getAttribute(STUNRequestedTransportAttribute.class);
		if (transport == null)
		{
			throw new STUNBadRequestException();
		}
		if (transport.getProtocol() != TcpProtocol)
		{
			// Returned rather than thrown, so it carries no realm or nonce.
			return createErrorResponse(request, 442, "Unsupported Transport Protocol");
		}
		// RFC 6062 allows a TCP allocation only over a TCP connection, and without EVEN-PORT,
		// RESERVATION-TOKEN or DONT-FRAGMENT; any of these gives 400.
		if (!ProtocolType.Tcp.equals(protocolType) || request.getEvenPort() != null || request.getReservationToken() != null || request.getAttribute(STUNDontFragmentAttribute.class) != null)
		{
			throw new STUNBadRequestException();
		}

		int lifetime = getLifetime(request);
		TURNTcpAllocation tcpAllocation;
		synchronized (_lock)
		{
			sweep();
			if (_allocations.containsKey(clientAddress.toString()))
			{
				// 437 when this client address already holds an allocation.
				throw new STUNAllocationMismatchException();
			}
			TcpSocket socket = new TcpSocket();
			// Port 0 binds a free port on the server's own IP address.
			socket.bind(serverAddress.getIPAddress(), 0);
			String username = request.getUsername().getValue();
			tcpAllocation = new TURNTcpAllocation(request.getTransactionId(), socket, null, new TransportAddress(socket.getLocalIPAddress(), socket.getLocalPort()), username, _passwords.get(username), lifetime, _onAccept, null);
			_allocations.put(clientAddress.toString(), tcpAllocation);
		}
		// Handed back so the calling connection can tie itself to the allocation.
		allocation.setValue(tcpAllocation);

		STUNMessage response = new STUNMessage(STUNMessage.AllocateMethod, STUNMessageType.SuccessResponse, request.getTransactionId());
		response.setAttribute(STUNXorRelayedAddressAttribute.class, new STUNXorRelayedAddressAttribute(tcpAllocation.getLocalIPAddress(), tcpAllocation.getLocalPort(), request.getTransactionId()));
		response.setAttribute(STUNLifetimeAttribute.class, new STUNLifetimeAttribute(lifetime));
		response.setAttribute(STUNXorMappedAddressAttribute.class, new STUNXorMappedAddressAttribute(clientAddress.getIPAddress(), clientAddress.getPort(), request.getTransactionId()));
		return response;
	}

	/**
	 * Extends the lifetime of the client's allocation, or with a lifetime of 0 ends it.
	 */
	STUNMessage processRefreshRequest(STUNRefreshRequest request, TransportAddress clientAddress, Holder<byte[]> encryptionKey) throws Exception
	{
		checkNonce(request, clientAddress, RelayOperation.Refresh);
		authenticate(request, clientAddress, RelayOperation.Refresh, encryptionKey);

		// A lifetime of 0 is kept as 0. Any other value is clamped, so a request of 30 refreshes
		// to 600 instead of deleting.
		int lifetime = (request.getLifetime() != null && request.getLifetime().getLifetime() == 0 ? 0 : getLifetime(request));
		synchronized (_lock)
		{
			sweep();
			TURNAllocation allocation = _allocations.get(clientAddress.toString());
			if (allocation == null)
			{
				throw new STUNAllocationMismatchException();
			}
			if (lifetime == 0)
			{
				// Removed from the map before closing, so no later lookup finds a closed
				// allocation.
				_allocations.remove(clientAddress.toString());
				allocation.close();
			}
			else
			{
				allocation.setLifetime(lifetime);
			}
		}

		STUNMessage response = new STUNMessage(STUNMessage.RefreshMethod, STUNMessageType.SuccessResponse, request.getTransactionId());
		// Echoes the granted lifetime; 0 confirms the deletion.
		response.setAttribute(STUNLifetimeAttribute.class, new STUNLifetimeAttribute(lifetime));
		return response;
	}

	/**
	 * Accepts a permission for a peer of the client's allocation. Connect asks for none, so the
	 * permission is not kept.
	 */
	STUNMessage processCreatePermissionRequest(STUNCreatePermissionRequest request, TransportAddress clientAddress, Holder<byte[]> encryptionKey) throws Exception
	{
		checkNonce(request, clientAddress, RelayOperation.CreatePermission);
		authenticate(request, clientAddress, RelayOperation.CreatePermission, encryptionKey);

		if (request.getXorPeerAddress() == null)
		{
			throw new STUNBadRequestException();
		}
		synchronized (_lock)
		{
			sweep();
			// Only the allocation's existence is checked; no state changes.
			if (!_allocations.containsKey(clientAddress.toString()))
			{
				throw new STUNAllocationMismatchException();
			}
		}
		return new STUNMessage(STUNMessage.CreatePermissionMethod, STUNMessageType.SuccessResponse, request.getTransactionId());
	}

	/**
	 * The requested lifetime, or the default, kept between the default and the maximum (RFC 5766 6.2).
	 */
	private static int getLifetime(STUNMessage request)
	{
		// No LIFETIME gives 600, 30 gives 600 and 7200 gives 3600. A requested 0 also gives 600,
		// which is why processRefreshRequest tests for 0 first.
		int requested = (request.getLifetime() == null ? DefaultLifetime : request.getLifetime().getLifetime());
		return Math.max(DefaultLifetime, Math.min(requested, MaxLifetime));
	}

	/**
	 * Checks that the request carries credentials (401 when it has no integrity, 400 when it lacks
	 * the username, realm or nonce) and a nonce that this server handed out and that has not
	 * expired (438).
	 */
	void checkNonce(STUNMessage request, TransportAddress clientAddress, RelayOperation operation) throws STUNUnauthorizedException, STUNBadRequestException, STUNStaleNonceException
	{
		if (request.getMessageIntegrity() == null)
		{
			// The 401 response gets a realm and a fresh nonce, so the client can retry with
			// credentials.
			throw new STUNUnauthorizedException(operation.toString() + " needs long-term credentials.");
		}
		if (request.getUsername() == null || request.getRealm() == null || request.getNonce() == null)
		{
			throw new STUNBadRequestException();
		}
		synchronized (_lock)
		{
			Date expires = _nonces.get(request.getNonce().getValue());
			// A nonce counts as stale at its exact expiry instant.
			if (expires == null || !DateExtensions.getUtcNow().before(expires))
			{
				throw new STUNStaleNonceException();
			}
		}
	}

	/**
	 * Checks the request's MESSAGE-INTEGRITY with the long-term key of its user (401 for an
	 * unknown user or a wrong key), and gives the key, with which the response is signed.
	 */
	void authenticate(STUNMessage request, TransportAddress clientAddress, RelayOperation operation, Holder<byte[]> encryptionKey) throws STUNUnauthorizedException
	{
		String username = request.getUsername().getValue();
		String password;
		synchronized (_lock)
		{
			password = _passwords.get(username);
		}
		// The key uses the current realm, so changing the realm makes the keys of existing clients
		// fail.
		byte[] key = (password == null ? null : STUN.createLongTermKey(username, _realm, password));
		if (key == null || !request.getMessageIntegrity().isValid(key))
		{
			throw new STUNUnauthorizedException(operation.toString() + " has wrong credentials.");
		}
		// Set only when the check passes; the caller signs the response with this key.
		encryptionKey.setValue(key);
	}

	/**
	 * An error response with the code of the exception's class (500 for any other exception). A
	 * 401 or 438 carries the realm and a new nonce, for the client to send the request again with.
	 */
	STUNMessage createExceptionResponse(STUNMessage request, TransportAddress clientAddress, Exception exception)
	{
		int code = STUNException.getCode(exception.getClass());
		// A code of 0 means the exception's class has no STUN code.
		if (code == 0)
		{
			Log.error("Could not process STUN request.", exception);
			code = 500;
		}
		// A 500 always has an empty reason, so the text of an unexpected exception never reaches
		// the client.
		STUNMessage response = createErrorResponse(request, code, exception.getMessage() == null || code == 500 ? "" : exception.getMessage());
		if (code == 401 || code == 438)
		{
			// 16 random bytes give a nonce of 32 hex characters.
			String nonce = BitAssistant.getHexString(Crypto.secureRandom(16));
			synchronized (_lock)
			{
				// Expired nonces are pruned only here, when a new one is issued.
				for (Iterator<Date> i = _nonces.values().iterator(); i.hasNext(); )
				{
					if (!DateExtensions.getUtcNow().before(i.next()))
					{
						i.remove();
					}
				}
				_nonces.put(nonce, DateExtensions.addSeconds(DateExtensions.getUtcNow(), NonceLifetime));
			}
			response.setRealm(new STUNRealmAttribute(_realm));
			response.setNonce(new STUNNonceAttribute(nonce));
		}
		return response;
	}

	/**
	 * The error response to a request that an event handler cancelled: 403 with the handler's reason.
	 */
	STUNMessage createErrorResponse(STUNMessage request, TransportAddress clientAddress, String error)
	{
		// A handler that gives no reason yields "Forbidden".
		return createErrorResponse(request, 403, error == null ? "Forbidden" : error);
	}

	private static STUNMessage createErrorResponse(STUNMessage request, int code, String reason)
	{
		STUNMessage response = new STUNMessage(request.getMethod(), STUNMessageType.ErrorResponse, request.getTransactionId());
		response.setAttribute(STUNErrorCodeAttribute.class, new STUNErrorCodeAttribute(code, reason));
		return response;
	}

	/**
	 * Finds the open TCP connection with the connection id that a Connect handed out.
	 */
	boolean tryGetTcpConnection(long connectionId, Holder<TURNTcpConnection> connection)
	{
		synchronized (_lock)
		{
			for (TURNTcpConnection c : _connections)
			{
				// A closed connection stays in the list until the next sweep, so it is skipped
				// here.
				if (c.getConnectionId() == connectionId && !c.getIsClosed())
				{
					connection.setValue(c);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Raises a Before event, as an After event is raised; false when a handler cancelled the request.
	 */
	boolean raiseBeforeEvent(EventType eventType, ProtocolType protocolType, ServerEventArgs e)
	{
		// Uses the same handlers as the After event. They tell the two apart by the event type,
		// and cancelling is read afterwards.
		raiseAfterEvent(eventType, protocolType, e);
		return !e.getCancelled();
	}

	void raiseAfterEvent(EventType eventType, ProtocolType protocolType, ServerEventArgs e)
	{
		e.setEventType(eventType);
		e.setProtocolType(protocolType);
		// A local copy, so a concurrent add or remove does not change this call.
		SingleAction<ServerEventArgs> handler = _onEvent;
		if (handler != null)
		{
			try
			{
				handler.invoke(e);
			}
			catch (Exception ex)
			{
				// Logged instead of thrown, so a failing handler cannot abort the request.
				Log.error("Unhandled exception in a server event handler.", ex);
			}
		}
	}

	/**
	 * Drops the closed connections, and ends the allocations that have expired or whose control
	 * connection has closed. Called under the lock.
	 */
	private void sweep()
	{
		HashSet<String> open = new HashSet<String>();
		for (Iterator<TURNTcpConnection> i = _connections.iterator(); i.hasNext(); )
		{
			TURNTcpConnection connection = i.next();
			if (connection.getIsClosed())
			{
				i.remove();
			}
			else
			{
				open.add(connection.getClientAddress().toString());
			}
		}
		// Entries are removed through the iterator, since removing from the map directly during
		// the loop would throw ConcurrentModificationException.
		for (Iterator<String> i = _allocations.keySet().iterator(); i.hasNext(); )
		{
			String clientAddress = i.next();
			TURNAllocation allocation = _allocations.get(clientAddress);
			// An allocation lives only while some open connection comes from its client address.
			// With none, it is closed before its lifetime ends.
			if (allocation.getIsExpired() || !open.contains(clientAddress))
			{
				allocation.close();
				i.remove();
			}
		}
	}
}
