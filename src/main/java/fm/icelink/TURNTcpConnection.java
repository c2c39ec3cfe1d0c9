/*
 * Serves one client TCP connection to a TURN server, carried by either a real TcpSocket or a
 * VirtualTcpSocket, reading STUN requests from the stream and writing responses back on it.
 * startListening begins a receive loop in which each completed read starts the next one until the
 * connection closes. A connection starts as Unknown and becomes Control on an allocate request or
 * ClientData on a connection-bind request; refresh, create-permission and connect are accepted
 * only on Control. A connect request opens a TCP link to the peer through the allocation and hands
 * out a random connection ID. A later connection-bind on another client connection presents that
 * ID, and the two are joined so bytes flow both ways between the client data stream and the peer.
 */
package fm.icelink;

import fm.BitAssistant;
import fm.ByteCollection;
import fm.Dynamic;
import fm.Holder;
import fm.IntegerHolder;
import fm.Log;
import fm.SingleAction;
import fm.TcpConnectArgs;
import fm.TcpConnectFailureArgs;
import fm.TcpConnectSuccessArgs;
import fm.TcpReceiveArgs;
import fm.TcpReceiveCompleteArgs;
import fm.TcpReceiveFailureArgs;
import fm.TcpReceiveSuccessArgs;
import fm.TcpSocket;
import fm.TimeoutTimer;

class TURNTcpConnection extends Dynamic
{
    /**
     * Set by a successful allocate request when the server returns a TCP allocation; connect
     * requests fail with an allocation mismatch while it is null, and its socket carries the
     * relayed data to and from the peer.
     */
    private TURNTcpAllocation _allocation;
    private TransportAddress _clientAddress;
    /**
     * Set only on ClientData connections; it receives every raw buffer read from the stream in
     * place of STUN parsing.
     */
    private SingleAction<byte[]> _clientDataCallback;
    /**
     * Set on a Control connection once a connection-bind joins a client data connection to it;
     * peer bytes are written to this connection's socket.
     */
    private TURNTcpConnection _clientDataConnection;
	/**
	 * -1 means no ID is assigned; a connect request sets a random value, and connect failure or
	 * bind timeout resets it to -1.
	 */
	private long _connectionId;
    /**
     * Non-null while a connect is pending or established, which makes a second connect on the same
     * control connection fail.
     */
    private TransportAddress _peerAddress;
    private Server _server;
    private TransportAddress _serverAddress;
	private TcpSocket _socket;
	private TURNTcpConnectionType _type;
    private VirtualTcpSocket _virtualSocket;

	/**
	 * Guarded by _listeningLock so that startListening starts the receive loop at most once.
	 */
	private boolean _listening = false;
	private Object _listeningLock = new Object();
    /**
     * Built on the first receive and reused for every later read, so the same three handlers stay
     * attached.
     */
    private TcpReceiveArgs _tcpReceiveArgs = null;

    private void doReceive ()
    {
        // Re-checked here so the loop ends once either socket reports closed.
        if (!this.getIsClosed())
        {
            this.receive();
        }
    }

    public TransportAddress getClientAddress ()
    {
        return _clientAddress;
    }

    public long getConnectionId ()
    {
        return _connectionId;
    }

    public boolean getIsClosed ()
    {
        // True when whichever socket is present reports closed; with both sockets null the result
        // is false.
        return (this.getSocket() != null && this.getSocket().getIsClosed()) || (this.getVirtualSocket() != null && this.getVirtualSocket().getIsClosed());
    }

    public TransportAddress getPeerAddress ()
    {
        return _peerAddress;
    }

    public Server getServer ()
    {
        return _server;
    }

    public TransportAddress getServerAddress ()
    {
        return _serverAddress;
    }

	/**
	 * Gets the socket for this connection.
	 */
	public TcpSocket getSocket ()
	{
		return _socket;
	}

	/**
	 * Gets the type of this connection.
	 */
	public TURNTcpConnectionType getType ()
	{
		return _type;
	}

    public VirtualTcpSocket getVirtualSocket ()
    {
        return _virtualSocket;
    }
    
	final void onConnectFailure (TcpConnectFailureArgs args) throws Exception
	{
		// Runs when the allocation's connect to the peer times out or fails. Clearing the peer
		// address and connection ID lets this control connection accept a new connect request, and
		// the client gets a connection-timeout-or-failure error through the same callback path a
		// success uses.
		TURNTcpConnectState state = (TURNTcpConnectState)args.getState();
		STUNConnectRequest request = state.getRequest();

		if (args.getTimedOut())
		{
			Log.errorFormat("Could not process TCP connect request for {0} to {1} - connection timed out.", new String[] { this.getClientAddress().toString(), this.getPeerAddress().toString() });
		}
		else
		{
			Log.errorFormat("Could not process TCP connect request for {0} to {1} - connection failed ({2}).", new String[] { this.getClientAddress().toString(), this.getPeerAddress().toString(), args.getException().getMessage() });
		}

		this.setPeerAddress(null);
		this.setConnectionId(-1);

		state.setResponse(this.getServer().createExceptionResponse(request, this.getClientAddress(), new STUNConnectionTimeoutOrFailureException()));

		this.processConnectRequestCallback(state);
	}

	final void onConnectSuccess (TcpConnectSuccessArgs args) throws Exception
	{
		// Runs once the peer TCP link is up: the client is answered with the connection ID, and a
		// timer starts within which a connection-bind carrying that ID must arrive on a new client
		// connection.
		TURNTcpConnectState state = (TURNTcpConnectState)args.getState();
		STUNConnectRequest request = state.getRequest();

		if (Log.getIsDebugEnabled())
		{
			Log.debugFormat("Processed TCP connect request from {0} to {1}.", new String[] { this.getClientAddress().toString(), this.getPeerAddress().toString() });
		}

		STUNConnectResponse response = new STUNConnectResponse(request.getTransactionId(), true);
		response.setConnectionId(new STUNConnectionIdAttribute(this.getConnectionId()));
		state.setResponse(response);

		_receiveConnectionBindTimer = new TimeoutTimer(new SingleAction<Object>() { public void invoke(Object data) {
            try { receiveConnectionBindTimeout(data); }
            catch (Exception ex) { }
        }}, null);
		// 30000 ms bind window; if it expires first, receiveConnectionBindTimeout clears the ID
		// and updateWithClientDataConnection then returns false.
		_receiveConnectionBindTimer.start(30000);

		this.processConnectRequestCallback(state);
	}

    private void process (STUNMessage request, SingleAction<STUNMessage> callback) throws Exception
    {
        // The outcome reaches callback directly at the end for most messages, or later from the
        // connect handlers for an accepted connect request. Exceptions from any branch are stored
        // in error rather than thrown, so an error response can still be built.
        STUNMessage response = null;
        byte[] encryptionKey = null;
        Exception error = null;

        try
        {
            // One args object is shared by the before and after events of a request, so handlers
            // first see the request info and then the request with its response.
            ServerEventArgs e = new ServerEventArgs(this.getServer(), this.getClientAddress());

            if (request instanceof STUNAllocateRequest)
            {
                if (Log.getIsDebugEnabled())
                {
                    Log.debugFormat("Processing TCP allocate request from {0}.", new String[] { this.getClientAddress().toString() });
                }

                // Allocate is accepted only on a fresh connection; a second allocate, or one after
                // a connection-bind, is a bad request.
                if (!TURNTcpConnectionType.Unknown.equals(this.getType()))
                {
                    throw new STUNBadRequestException();
                }

                // The type is set before the before-event, so an allocate cancelled by a handler
                // still leaves the connection as Control.
                this.setType(TURNTcpConnectionType.Control);

                e.setAllocateInfo(new AllocateInfo(request));

                // A false return means a handler cancelled the request; the client then gets the
                // cancellation error.
                if (this.getServer().raiseBeforeEvent(EventType.BeforeAllocate, ProtocolType.Tcp, e))
                {
                    Holder<byte[]> encryptionKeyVal = new Holder<byte[]>(null);
                    Holder<TURNAllocation> allocVal = new Holder<TURNAllocation>(null);
                    response = this.getServer().processAllocateRequest((STUNAllocateRequest)request, ProtocolType.Tcp, this.getServerAddress(), null, null, this.getClientAddress(), encryptionKeyVal, allocVal);
                    encryptionKey = encryptionKeyVal.getValue();
                    TURNAllocation alloc = allocVal.getValue();
                    // Only a TCP allocation is kept; any other kind leaves _allocation null, and
                    // connect requests then fail with an allocation mismatch.
                    if (alloc instanceof TURNTcpAllocation)
                    {
                        _allocation = (TURNTcpAllocation)alloc;
                    }

                    e.setAllocateInfo(new AllocateInfo(request, response));

                    this.getServer().raiseAfterEvent(EventType.AfterAllocate, ProtocolType.Tcp, e);

                    if (Log.getIsDebugEnabled())
                    {
                        Log.debugFormat("Processed TCP allocate request from {0}.", new String[] { this.getClientAddress().toString() });
                    }
                }
                else
                {
                    response = this.getServer().createErrorResponse(request, this.getClientAddress(), e.getCancelledError());
                }
            }
            else if (request instanceof STUNRefreshRequest)
            {
                if (Log.getIsDebugEnabled())
                {
                    Log.debugFormat("Processing TCP refresh request from {0}.", new String[] { this.getClientAddress().toString() });
                }

                // Refresh, create-permission and connect are valid only on a connection that has
                // already sent an allocate request.
                if (!TURNTcpConnectionType.Control.equals(this.getType()))
                {
                    throw new STUNBadRequestException();
                }

                e.setRefreshInfo(new RefreshInfo(request));

                if (this.getServer().raiseBeforeEvent(EventType.BeforeRefresh, ProtocolType.Tcp, e))
                {
                    Holder<byte[]> encryptionKeyVal = new Holder<byte[]>(null);
                    response = this.getServer().processRefreshRequest((STUNRefreshRequest)request, this.getClientAddress(), encryptionKeyVal);
                    encryptionKey = encryptionKeyVal.getValue();

                    e.setRefreshInfo(new RefreshInfo(request, response));

                    this.getServer().raiseAfterEvent(EventType.AfterRefresh, ProtocolType.Tcp, e);

                    if (Log.getIsDebugEnabled())
                    {
                        Log.debugFormat("Processed TCP refresh request from {0}.", new String[] { this.getClientAddress().toString() });
                    }
                }
                else
                {
                    response = this.getServer().createErrorResponse(request, this.getClientAddress(), e.getCancelledError());
                }
            }
            else if (request instanceof STUNCreatePermissionRequest)
            {
                if (Log.getIsDebugEnabled())
                {
                    Log.debugFormat("Processing TCP create-permission request from {0}.", new String[] { this.getClientAddress().toString() });
                }

                if (!TURNTcpConnectionType.Control.equals(this.getType()))
                {
                    throw new STUNBadRequestException();
                }

                e.setCreatePermissionInfo(new CreatePermissionInfo(request));

                if (this.getServer().raiseBeforeEvent(EventType.BeforeCreatePermission, ProtocolType.Udp, e))
                {
                    Holder<byte[]> encryptionKeyVal = new Holder<byte[]>(null);
                    response = this.getServer().processCreatePermissionRequest((STUNCreatePermissionRequest)request, this.getClientAddress(), encryptionKeyVal);
                    encryptionKey = encryptionKeyVal.getValue();

                    e.setCreatePermissionInfo(new CreatePermissionInfo(request, response));

                    this.getServer().raiseAfterEvent(EventType.AfterCreatePermission, ProtocolType.Udp, e);

                    if (Log.getIsDebugEnabled())
                    {
                        Log.debugFormat("Processed TCP create-permission request from {0}.", new String[] { this.getClientAddress().toString() });
                    }
                }
                else
                {
                    response = this.getServer().createErrorResponse(request, this.getClientAddress(), e.getCancelledError());
                }
            }
            else if (request instanceof STUNConnectRequest)
            {
                if (Log.getIsDebugEnabled())
                {
                    Log.debugFormat("Processing TCP connect request from {0}.", new String[] { this.getClientAddress().toString() });
                }

                if (!TURNTcpConnectionType.Control.equals(this.getType()))
                {
                    throw new STUNBadRequestException();
                }

                e.setConnectInfo(new ConnectInfo(request));

                if (this.getServer().raiseBeforeEvent(EventType.BeforeConnect, ProtocolType.Tcp, e))
                {
                    TURNTcpConnectState state = new TURNTcpConnectState();
                    state.setRequest((STUNConnectRequest)request);
                    state.setResponse(null);
                    state.setServerArgs(e);
                    state.setCallback(callback);

                    Holder<byte[]> encryptionKeyVal = new Holder<byte[]>(null);
                    // If this throws, the catch below records the error and the end of this method
                    // sends an error response. Otherwise the answer comes later from
                    // onConnectSuccess or onConnectFailure, which pass it to callback through
                    // processConnectRequestCallback.
                    this.processConnectRequest(state, encryptionKeyVal);
                    encryptionKey = encryptionKeyVal.getValue();
                    // Skips the signing and error steps below; callback is not invoked on this
                    // path.
                    return;
                }
                else
                {
                    response = this.getServer().createErrorResponse(request, this.getClientAddress(), e.getCancelledError());
                }
            }
            else if (request instanceof STUNConnectionBindRequest)
            {
                if (Log.getIsDebugEnabled())
                {
                    Log.debugFormat("Processing TCP connection-bind request from {0}.", new String[] { this.getClientAddress().toString() });
                }

                // Connection-bind must be the first request on a new connection; after it,
                // processBuffer treats the stream as raw relay data.
                if (!TURNTcpConnectionType.Unknown.equals(this.getType()))
                {
                    throw new STUNBadRequestException();
                }

                this.setType(TURNTcpConnectionType.ClientData);

                e.setConnectionBindInfo(new ConnectionBindInfo(request));

                if (this.getServer().raiseBeforeEvent(EventType.BeforeConnectionBind, ProtocolType.Tcp, e))
                {
                    Holder<byte[]> encryptionKeyVal = new Holder<byte[]>(null);
                    response = this.processConnectionBindRequest((STUNConnectionBindRequest)request, encryptionKeyVal);
                    encryptionKey = encryptionKeyVal.getValue();

                    e.setConnectionBindInfo(new ConnectionBindInfo(request, response));

                    this.getServer().raiseAfterEvent(EventType.AfterConnectionBind, ProtocolType.Tcp, e);

                    if (Log.getIsDebugEnabled())
                    {
                        Log.debugFormat("Processed TCP connection-bind request from {0}.", new String[] { this.getClientAddress().toString() });
                    }
                }
                else
                {
                    response = this.getServer().createErrorResponse(request, this.getClientAddress(), e.getCancelledError());
                }
            }
        }
        catch (Exception ex)
        {
            error = ex;
        }

        // A key from authentication means the response is signed: message integrity first, then
        // the fingerprint, which STUN places as the last attribute.
        if (error == null && encryptionKey != null)
        {
            try
            {
                response.setMessageIntegrity(new STUNMessageIntegrityAttribute(encryptionKey));
                response.setFingerprint(new STUNFingerprintAttribute());
            }
            catch (Exception mex)
            {
                error = mex;
            }
        }

        // Indications get no reply on error. A message that matches none of the branches leaves
        // response null, and processBufferCallback drops null.
        if (error != null && !STUNMessageType.Indication.equals(request.getMessageType()))
        {
            response = this.getServer().createExceptionResponse(request, this.getClientAddress(), error);
        }

        callback.invoke(response);
    }
    private void processBuffer (byte[] buffer) throws Exception
    {
        // If this is a client data peer connection, pass the buffer to the 
        // callback, but do NOT look for or send any STUN messages on this 
        // stream.

        if (TURNTcpConnectionType.ClientData.equals(this.getType()))
        {
            if (_clientDataCallback != null)
            {
                _clientDataCallback.invoke(buffer);
            }
            return;
        }

        _receiveBuffer.addRange(buffer);
        IntegerHolder bytesRead = new IntegerHolder(0);
        // Every whole STUN message in the buffer is parsed and processed in turn. Bytes that do not yet form a whole
        // message stay in the buffer and are joined with the next chunk. bytesRead reports how
        // many leading bytes the parsed message used, and only those are removed.
        STUNMessage message = STUNMessage.parseBytes(_receiveBuffer.toArray(), bytesRead);
        while (message != null)
        {
            _receiveBuffer.removeRange(0, bytesRead.getValue());
            // Each response is written back on this connection's own socket through
            // processBufferCallback.
            this.process(message, new SingleAction<STUNMessage>() { public void invoke(STUNMessage data) {
                try { processBufferCallback(data); }
                catch (Exception ex) { }
            }});
            message = STUNMessage.parseBytes(_receiveBuffer.toArray(), bytesRead);
        }
    }
    final void processBufferCallback (STUNMessage response) throws Exception
    {
        // Null means there is nothing to send, as for an unrecognised message or an indication.
        if (response != null)
        {
            this.sendResponse(response);
        }
    }
    private STUNMessage processConnectionBindRequest (STUNConnectionBindRequest request, Holder<byte[]> encryptionKey) throws Exception
    {
        // Checks the nonce and credentials, finds the control connection that issued the given
        // connection ID, and joins this connection to it. A missing ID attribute, an unknown ID,
        // or a control connection whose bind timer is gone or does not stop each end as a bad
        // request.
        this.getServer().checkNonce(request, this.getClientAddress(), RelayOperation.Allocate);

        this.getServer().authenticate(request, this.getClientAddress(), RelayOperation.Allocate, encryptionKey);

        // Get the connection ID.

        STUNConnectionIdAttribute connectionId = request.getConnectionId();
        if (connectionId == null)
        {
            throw new STUNBadRequestException();
        }

        // Get the connection object.

        TURNTcpConnection peerConnection;
        Holder<TURNTcpConnection> peerConnectionVal = new Holder<TURNTcpConnection>(null);
        boolean peerConnectionExists = this.getServer().tryGetTcpConnection(connectionId.getConnectionId(), peerConnectionVal);
        peerConnection = peerConnectionVal.getValue();
        if (!peerConnectionExists)
        {
            throw new STUNBadRequestException();
        }

        // Update the connection object with the data connection, make sure 
        // that worked.

        boolean mergeSuccess = peerConnection.updateWithClientDataConnection(this);
        if (mergeSuccess == false)
        {
            throw new STUNBadRequestException();
        }

        // Return a success response.

        return new STUNConnectionBindResponse(request.getTransactionId(), true);
    }
    private void processConnectRequest (TURNTcpConnectState state, Holder<byte[]> encryptionKey) throws STUNAllocationMismatchException, STUNBadRequestException, STUNConnectionAlreadyExistsException, STUNStaleNonceException, STUNUnauthorizedException
    {
        // Validates the request and starts the peer connect; it throws for a bad nonce or
        // credentials, a missing allocation, a missing XOR-PEER-ADDRESS or an existing peer.
        STUNConnectRequest request = state.getRequest();

        this.getServer().checkNonce(request, this.getClientAddress(), RelayOperation.Allocate);

        this.getServer().authenticate(request, this.getClientAddress(), RelayOperation.Allocate, encryptionKey);

        if (_allocation == null)
        {
            throw new STUNAllocationMismatchException();
        }

        STUNXorPeerAddressAttribute xorPeerAddressAttrib = request.getXorPeerAddress();
        if (xorPeerAddressAttrib == null)
        {
            throw new STUNBadRequestException();
        }

        TransportAddress peerAddress = new TransportAddress(xorPeerAddressAttrib.getIPAddress(), xorPeerAddressAttrib.getPort());

        if (this.getPeerAddress() != null)
        {
            if (Log.getIsErrorEnabled())
            {
                Log.errorFormat("Could not process TCP connect request for {0} to {1} - connection already exists to {2}.", new String[] { this.getClientAddress().toString(), peerAddress.toString(), this.getPeerAddress().toString() });
            }

            throw new STUNConnectionAlreadyExistsException();
        }

        // The peer address and new connection ID are stored before the connect starts, because
        // onConnectSuccess and onConnectFailure read them from this object.
        this.setPeerAddress(peerAddress);
        // The ID comes from four secure random bytes turned into a long; the client must send it
        // back in its connection-bind.
        this.setConnectionId(BitAssistant.toLongFromIntegerNetwork(Crypto.secureRandom(4), 0));

        TcpConnectArgs e = new TcpConnectArgs(this.getPeerAddress().getIPAddress(), this.getPeerAddress().getPort(), state);
        // 30000 ms; a connect that runs past this reaches onConnectFailure, which logs it as timed
        // out.
        e.setTimeout(30000);
        e.setOnSuccess(new SingleAction<TcpConnectSuccessArgs>() {
            public void invoke (TcpConnectSuccessArgs args)
            {
                try { onConnectSuccess(args); }
                catch (Exception ex) { }
            }
        });
        e.setOnFailure(new SingleAction<TcpConnectFailureArgs>() {
            public void invoke (TcpConnectFailureArgs args)
            {
                try { onConnectFailure(args); }
                catch (Exception ex) { }
            }
        });

        // The state object travels inside the connect args and comes back through args.getState()
        // in both handlers.
        _allocation.connect(e);
    }
    private void processConnectRequestCallback (TURNTcpConnectState state)
    {
        // Finishes a connect request after either outcome: it raises the after-connect event with
        // request and response, then hands the response to the callback saved in process.
        state.getServerArgs().setConnectInfo(new ConnectInfo(state.getRequest(), state.getResponse()));

        this.getServer().raiseAfterEvent(EventType.AfterConnect, ProtocolType.Tcp, state.getServerArgs());

        if (Log.getIsDebugEnabled())
        {
            Log.debugFormat("Processed TCP connect request from {0}.", new String[] { this.getClientAddress().toString() });
        }

        state.getCallback().invoke(state.getResponse());
    }
    private void receive ()
    {
        // Issues one asynchronous read on whichever socket exists, preferring the real one. If the
        // read cannot be started, the error is logged at debug level and that socket is closed.
        try 
        {
            if (_tcpReceiveArgs == null)
            {
                TcpReceiveArgs winTcpReceiveArgs = new TcpReceiveArgs(null);
                winTcpReceiveArgs.setOnSuccess(_receiveSuccessEvent);
                winTcpReceiveArgs.setOnFailure(_receiveFailureEvent);
                winTcpReceiveArgs.setOnComplete(_receiveCompleteEvent);
                _tcpReceiveArgs = winTcpReceiveArgs;
            }

            if (this.getSocket() != null)
            {
                this.getSocket().receiveAsync(_tcpReceiveArgs);
            }
            else
            {
                this.getVirtualSocket().receiveAsync(_tcpReceiveArgs);
            }
        }
        catch (Exception ex)
        {
            if (Log.getIsDebugEnabled())
            {
                Log.debug(fm.StringExtensions.format("Could not receive on server TCP socket. {0}", ex.getMessage()));
            }

            if (this.getSocket() != null)
            {
                this.getSocket().close();
            }
            else
            {
                this.getVirtualSocket().close();
            }
        }
    }
    final void receiveComplete (TcpReceiveCompleteArgs e)
    {
        // Re-arms the loop after a read completes, unless the connection has closed.
        if (!this.getIsClosed())
        {
            this.doReceive();
        }
    }
	final void receiveConnectionBindTimeout (Object data)
	{
		// Runs when no connection-bind arrived within the 30-second window after a successful
		// connect. Clearing the peer address and ID lets a new connect proceed, and the null timer
		// makes later updateWithClientDataConnection calls return false.
		if (Log.getIsErrorEnabled())
		{
			Log.errorFormat("Peer data connection from {0} to {1} has timed out and is being removed.", new String[] { this.getClientAddress().toString(), this.getPeerAddress().toString() });
		}

		this.setPeerAddress(null);
		this.setConnectionId(-1);

		_receiveConnectionBindTimer = null;
	}

    final void receiveFailure (TcpReceiveFailureArgs e)
    {
    }

    final void receiveSuccess (TcpReceiveSuccessArgs e)
    {
        // Exceptions from parsing or processing are dropped here, leaving any unparsed bytes in
        // _receiveBuffer.
        try 
        {
            this.processBuffer(e.getBuffer());
        }
        catch (Exception ex) 
        {
        }
    }

    final void relayBufferToPeer (byte[] buffer) throws Exception
	{
        // Called for each chunk read from the joined client data connection; the chunk is written
        // unchanged to the peer over the allocation's socket.
        if (!TURNTcpConnectionType.Control.equals(this.getType()))
        {
            throw new Exception("Only control connections can relay data to a peer connection.");
        }

        _allocation.getSocket().send(buffer);
	}

    /**
     * Relays what the peer sends, on the connection that the allocation's socket made to it, to
     * the client data connection until either end closes.
     */
    private void receiveFromPeer ()
    {
        // A new args object is made per read, and each success handler calls receiveFromPeer again
        // to queue the next read.
        TcpReceiveArgs args = new TcpReceiveArgs(null);
        args.setOnSuccess(new SingleAction<TcpReceiveSuccessArgs>() { public void invoke (TcpReceiveSuccessArgs e)
        {
            // A failed forward closes the allocation; a failed peer read, below, closes the client
            // data connection instead.
            try { if (_clientDataConnection.getSocket() != null) { _clientDataConnection.getSocket().send(e.getBuffer()); } else { _clientDataConnection.getVirtualSocket().send(e.getBuffer()); } receiveFromPeer(); }
            catch (Exception ex) { _allocation.close(); }
        }});
        args.setOnFailure(new SingleAction<TcpReceiveFailureArgs>() { public void invoke (TcpReceiveFailureArgs e)
        {
            if (_clientDataConnection.getSocket() != null) { _clientDataConnection.getSocket().close(); } else { _clientDataConnection.getVirtualSocket().close(); }
        }});
        _allocation.getSocket().receiveAsync(args);
    }
	private void sendResponse (STUNMessage response) throws Exception
	{
		// Uses the real socket when present, else the virtual one, matching the choice made in
		// receive.
		if (this.getSocket() != null)
		{
			this.getSocket().send(response.getBytes());
		}
		else
		{
			this.getVirtualSocket().send(response.getBytes());
		}
	}
    private void setClientAddress (TransportAddress value)
    {
        _clientAddress = value;
    }
	private void setConnectionId (long value)
	{
		_connectionId = value;
	}
    private void setPeerAddress (TransportAddress value)
    {
        _peerAddress = value;
    }
    private void setServer (Server value)
    {
        _server = value;
    }
    private void setServerAddress (TransportAddress value)
    {
        _serverAddress = value;
    }
	private void setSocket (TcpSocket value)
	{
		_socket = value;
	}
	private void setType (TURNTcpConnectionType value)
	{
		_type = value;
	}
    private void setVirtualSocket (VirtualTcpSocket value)
    {
        _virtualSocket = value;
    }

	/**
	 * Starts listening for STUN messages.
	 */
	public void startListening ()
	{
		// Later calls return without starting a second read loop; the first read begins after the
		// lock is released.
		synchronized (_listeningLock)
		{
			if (_listening)
			{
				return;
			}

			_listening = true;
		}

		this.doReceive();
	}
	
    /**
     * Create a new connection instance.
     */
    public TURNTcpConnection (Server server, TcpSocket socket, VirtualTcpSocket virtualSocket)
    {
		// One of socket and virtualSocket must be non-null: the real socket is used when both are
		// given, and both null throws when the addresses are read. The client address is the
		// remote end of that socket and the server address is its local end.
		this.setServer(server);
        this.setSocket(socket);
        this.setVirtualSocket(virtualSocket);
        this.setType(TURNTcpConnectionType.Unknown);
		this.setConnectionId(-1);

		this.setClientAddress(socket != null ? new TransportAddress(socket.getRemoteIPAddress(), socket.getRemotePort()) : new TransportAddress(virtualSocket.getRemoteIPAddress(), virtualSocket.getRemotePort()));
        this.setServerAddress(socket != null ? new TransportAddress(socket.getLocalIPAddress(), socket.getLocalPort()) : new TransportAddress(virtualSocket.getLocalIPAddress(), virtualSocket.getLocalPort()));
        this.setPeerAddress(null);

        // The three receive handlers are built once here and reused by every read through
        // _tcpReceiveArgs.
        _receiveSuccessEvent = new SingleAction<TcpReceiveSuccessArgs>() { public void invoke (TcpReceiveSuccessArgs args)
        {
            try { receiveSuccess(args); }
            catch (Exception ex) { }
        }};
        _receiveFailureEvent = new SingleAction<TcpReceiveFailureArgs>() { public void invoke (TcpReceiveFailureArgs args)
        {
            try { receiveFailure(args); }
            catch (Exception ex) { }
        }};
        _receiveCompleteEvent = new SingleAction<TcpReceiveCompleteArgs>() { public void invoke (TcpReceiveCompleteArgs args)
        {
            try { receiveComplete(args); }
            catch (Exception ex) { }
        }};
	}

    public void updateWithClientDataCallback (SingleAction<byte[]> clientDataCallback) throws Exception
    {
        // Installs the sink that processBuffer feeds with raw bytes; allowed only on ClientData
        // connections.
        if (!TURNTcpConnectionType.ClientData.equals(this.getType()))
        {
            throw new Exception("Only client data connections can be updated with a client data callback.");
        }

        _clientDataCallback = clientDataCallback;
    }

    public boolean updateWithClientDataConnection (TURNTcpConnection clientDataConnection) throws Exception
    {
        // Joins a client data connection to this control connection only while the bind timer is
        // still set and stop() returns true; otherwise it returns false, and
        // processConnectionBindRequest rejects the bind. On success, data read on the client data
        // connection is relayed to the peer, and the peer read loop starts relaying data back.
        if (!TURNTcpConnectionType.Control.equals(this.getType()))
        {
            throw new Exception("Only control connections can be updated with a client data connection.");
        }

        boolean success = false;

        if (_receiveConnectionBindTimer != null)
        {
            if (_receiveConnectionBindTimer.stop())
            {
                success = true;
                _clientDataConnection = clientDataConnection;
                _clientDataConnection.updateWithClientDataCallback(new SingleAction<byte[]>() { public void invoke (byte[] buffer)
                {
                    try { relayBufferToPeer(buffer); }
                    catch (Exception ex) { }
                }});
                receiveFromPeer();
            }
        }

        return success;
    }

    /**
     * Holds bytes from earlier reads that do not yet form a whole STUN message; ClientData
     * connections never add to it.
     */
    private ByteCollection _receiveBuffer = new ByteCollection();
    /**
     * Set on connect success and nulled on bind timeout; while it is set, a connection-bind can be
     * accepted.
     */
    private TimeoutTimer _receiveConnectionBindTimer = null;
    private SingleAction<TcpReceiveSuccessArgs> _receiveSuccessEvent;
    private SingleAction<TcpReceiveFailureArgs> _receiveFailureEvent;
    private SingleAction<TcpReceiveCompleteArgs> _receiveCompleteEvent;
}
