/*
 * Checks a STUN/TURN server over UDP by binding one socket for each local IP address that can be
 * bound. Each socket sends either a binding request or, when the relay username and password are
 * both set, an allocate request. Each exchange runs through callbacks: a send success starts a
 * receive, and the receive parses the response. A 401 or 437 error triggers a new allocate before
 * any address is read. Every socket shares the counter in shouldRaise, so the success handler
 * fires at most once and a per-socket failure is reported only when the count reaches zero with no
 * success.
 */
package fm.icelink;

import fm.ArrayExtensions;
import fm.ArrayListExtensions;
import fm.BooleanHolder;
import fm.Holder;
import fm.IntegerExtensions;
import fm.Log;
import fm.Randomizer;
import fm.SingleAction;
import fm.StringExtensions;
import fm.TimeoutTimer;
import fm.UdpReceiveArgs;
import fm.UdpReceiveCompleteArgs;
import fm.UdpReceiveFailureArgs;
import fm.UdpReceiveSuccessArgs;
import fm.UdpSendArgs;
import fm.UdpSendFailureArgs;
import fm.UdpSendSuccessArgs;
import fm.UdpSocket;

import java.util.ArrayList;

class ServerCheck
{
    //
    //  Private
    //
    private CheckServerArgs _checkArgs = null;
    /**
     * Number of sockets whose outcome is still pending; set in check and decremented by every
     * shouldRaise call.
     */
    private int _checkCount = 0;
    /**
     * Guards both _checkCount and _checkSuccess, which callbacks for different sockets update
     * through shouldRaise.
     */
    private Object _checkCountLock = new Object();
    /**
     * Set when the first success is reported, after which shouldRaise returns false for every
     * later outcome.
     */
    private boolean _checkSuccess = false;

    //
    //  Methods
    //

    public void check()
    {
        try
        {
            // With no local addresses there is nothing to bind, so the check fails through the
            // outer catch, which calls raiseFailure directly rather than through shouldRaise.
            String[] ipAddresses = LocalNetwork.getIPAddresses(_checkArgs.getIpv6());
            if (ArrayExtensions.getLength(ipAddresses) == 0)
            {
                throw new Exception("Could not retrieve local device IP addresses.");
            }

            ArrayList<UdpSocket> sockets = new ArrayList<UdpSocket>();
            for (String ipAddress : ipAddresses)
            {
                // getSocket returns null when no port could be bound on that address; such
                // addresses are skipped, and the check fails only if every one of them is skipped.
                UdpSocket socket = getSocket(ipAddress);
                if (socket != null)
                {
                    sockets.add(socket);
                }
            }

            if (ArrayListExtensions.getCount(sockets) == 0)
            {
                throw new Exception("Could not bind any local sockets.");
            }

            // Set to the full socket count before the first send so shouldRaise counts down from
            // it. For example, 3 sockets need 3 failed outcomes before failure is raised.
            _checkCount = ArrayListExtensions.getCount(sockets);
            for (UdpSocket socket : sockets)
            {
                // Final copy for capture by the anonymous classes; the socket becomes the timer's
                // state and comes back as the argument of checkTimeoutCallback.
                final UdpSocket state = socket;

                TimeoutTimer timer = new TimeoutTimer(new SingleAction<Object>() {
                    public void invoke(Object timeoutState)
                    {
                        try
                        {
                            checkTimeoutCallback(timeoutState);
                        }
                        catch (Exception ex)
                        {
                        }
                    }
                }, state);
                // The timer starts before the send and is passed as the send args' state, so later
                // send and receive callbacks can stop it.
                timer.start(_checkArgs.getTimeout());

                Log.debugFormat("Sending request to {0}:{1} from {2}:{3}...", new String[] { _checkArgs.getServerIPAddress(), IntegerExtensions.toString(_checkArgs.getServerPort()), state.getLocalIPAddress(), IntegerExtensions.toString(state.getLocalPort()) });

                try
                {
                    // TURN allocation needs both credentials non-null. The first allocate carries
                    // no nonce, so it goes out without message integrity.
                    if (_checkArgs.getRelayUsername() != null && _checkArgs.getRelayPassword() != null)
                    {
                        sendAllocateRequest(state, null, _checkArgs.getRelayRealm(), timer);
                    }
                    else
                    {
                        STUNBindingRequest bindingRequest = new STUNBindingRequest();
                        UdpSendArgs sendArgs = new UdpSendArgs(bindingRequest.getBytes(), _checkArgs.getServerIPAddress(), _checkArgs.getServerPort(), timer);
                        sendArgs.setOnFailure(new SingleAction<UdpSendFailureArgs>() {
                            public void invoke(UdpSendFailureArgs args)
                            {
                                try
                                {
                                    checkSendFailure(args);
                                }
                                catch (Exception ex)
                                {
                                }
                            }
                        });
                        sendArgs.setOnSuccess(new SingleAction<UdpSendSuccessArgs>() {
                            public void invoke(UdpSendSuccessArgs args)
                            {
                                try
                                {
                                    checkSendSuccess(args);
                                }
                                catch (Exception ex)
                                {
                                }
                            }
                        });
                        state.sendAsync(sendArgs);
                    }
                }
                catch (Exception ex)
                {
                    // A synchronous send error counts as this socket's outcome, but only when
                    // timer.stop() returns true, the same gate every other non-timeout path uses.
                    if (timer.stop() && shouldRaise(false))
                    {
                        raiseFailure(ex);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            raiseFailure(ex);
        }
    }

    final void checkReceiveFailure(UdpReceiveFailureArgs args)
    {
        // The state is the TimeoutTimer carried from the send args through checkSendSuccess.
        TimeoutTimer timer = (TimeoutTimer)args.getState();
        UdpSocket socket = args.getSocket();

        Log.debugFormat("Could not receive response from {0}:{1} via {2}:{3}. {4}", new String[] { _checkArgs.getServerIPAddress(), IntegerExtensions.toString(_checkArgs.getServerPort()), socket.getLocalIPAddress(), IntegerExtensions.toString(socket.getLocalPort()), args.getException().getMessage() });

        // The outcome is counted only when timer.stop() returns true, as on the send and success
        // paths.
        if (timer.stop() && shouldRaise(false))
        {
            raiseFailure(args.getException());
        }
    }

    final void checkReceiveSuccess(UdpReceiveSuccessArgs args)
    {
        TimeoutTimer timer = (TimeoutTimer)args.getState();
        UdpSocket socket = args.getSocket();

        Log.debugFormat("Received response from {0}:{1} via {2}:{3}.", new String[] { args.getRemoteIPAddress(), IntegerExtensions.toString(args.getRemotePort()), socket.getLocalIPAddress(), IntegerExtensions.toString(socket.getLocalPort()) });

        try
        {
            // A null parse result is turned into an exception so the catch below reports it like
            // any other failed response.
            STUNMessage response = STUNMessage.parseBytes(args.getBuffer());
            if (response == null)
            {
                throw new Exception("Could not parse server response.");
            }

            STUNErrorCodeAttribute errorCodeAttr = response.getErrorCode();
            // A 401 with relay credentials is a challenge: its nonce and realm are needed for the
            // long-term key, so both must be present. The timer keeps running and shouldRaise is
            // not called, so the retry still counts as the same pending socket.
            if (errorCodeAttr != null && _checkArgs.getRelayUsername() != null && _checkArgs.getRelayPassword() != null && errorCodeAttr.getCode() == 401)
            {
                STUNNonceAttribute nonceAttr = response.getNonce();
                if (nonceAttr == null)
                {
                    throw new Exception("Server response did not contain nonce.");
                }
            
                STUNRealmAttribute realmAttr = response.getRealm();
                if (realmAttr == null)
                {
                    throw new Exception("Server response did not contain realm.");
                }
            
                sendAllocateRequest(socket, nonceAttr.getValue(), realmAttr.getValue(), timer);
            }
            else if (errorCodeAttr != null && _checkArgs.getRelayUsername() != null && _checkArgs.getRelayPassword() != null && errorCodeAttr.getCode() == 437)
            {
                // A 437 gets a fresh socket bound on the same local address and a new allocate
                // with no nonce. Again, the counter and the timer are left untouched.
                UdpSocket newSocket = getSocket(socket.getLocalIPAddress());
                sendAllocateRequest(newSocket, null, _checkArgs.getRelayRealm(), timer);
            }
            else
            {
                String publicIp;
                int publicPort;
                // The XOR-mapped address is preferred and the plain mapped address is the
                // fallback; a response with neither is treated as a failure.
                STUNXorMappedAddressAttribute xorMappedAddressAttr = response.getXorMappedAddress();
                if (xorMappedAddressAttr != null)
                {
                    publicIp = xorMappedAddressAttr.getIPAddress();
                    publicPort = xorMappedAddressAttr.getPort();
                }
                else
                {
                    STUNMappedAddressAttribute mappedAddressAttr = response.getMappedAddress();
                    if (mappedAddressAttr != null)
                    {
                        publicIp = mappedAddressAttr.getIPAddress();
                        publicPort = mappedAddressAttr.getPort();
                    }
                    else
                    {
                        throw new Exception("Server response did not contain public IP address.");
                    }
                }

                // Only the first socket to reach this point reports success, since
                // shouldRaise(true) returns false once _checkSuccess is set.
                if (timer.stop() && shouldRaise(true))
                {
                    raiseSuccess(publicIp, publicPort);
                }
            }
        }
        catch (Exception ex)
        {
            // Any error in parsing or handling the response counts as this socket's failure,
            // including exceptions thrown by the retry sends above.
            if (timer.stop() && shouldRaise(false))
            {
                raiseFailure(ex);
            }
        }
    }

    final void checkSendFailure(UdpSendFailureArgs args)
    {
        // The state is the TimeoutTimer given to UdpSendArgs.
        TimeoutTimer timer = (TimeoutTimer)args.getState();
        UdpSocket socket = args.getSocket();

        Log.debugFormat("Could not send request to {0}:{1} from {2}:{3}. {4}", new String[] { _checkArgs.getServerIPAddress(), IntegerExtensions.toString(_checkArgs.getServerPort()), socket.getLocalIPAddress(), IntegerExtensions.toString(socket.getLocalPort()), args.getException().getMessage() });

        if (timer.stop() && shouldRaise(false))
        {
            raiseFailure(args.getException());
        }
    }

    final void checkSendSuccess(UdpSendSuccessArgs args)
    {
        UdpSocket socket = args.getSocket();

        Log.debugFormat("Sent request to {0}:{1} from {2}:{3}.", new String[] { _checkArgs.getServerIPAddress(), IntegerExtensions.toString(_checkArgs.getServerPort()), socket.getLocalIPAddress(), IntegerExtensions.toString(socket.getLocalPort()) });
        Log.debugFormat("Receiving response from {0}:{1} via {2}:{3}...", new String[] { _checkArgs.getServerIPAddress(), IntegerExtensions.toString(_checkArgs.getServerPort()), socket.getLocalIPAddress(), IntegerExtensions.toString(socket.getLocalPort()) });

        // Passing the send's state on keeps the same TimeoutTimer with the receive, so
        // checkReceiveFailure and checkReceiveSuccess can stop it.
        UdpReceiveArgs receiveArgs = new UdpReceiveArgs(args.getState());
        receiveArgs.setOnFailure(new SingleAction<UdpReceiveFailureArgs>() {
            public void invoke(UdpReceiveFailureArgs tempArgs)
            {
                try
                {
                    checkReceiveFailure(tempArgs);
                }
                catch (Exception ex)
                {
                }
            }
        });
        receiveArgs.setOnSuccess(new SingleAction<UdpReceiveSuccessArgs>() {
            public void invoke(UdpReceiveSuccessArgs tempArgs)
            {
                try
                {
                    checkReceiveSuccess(tempArgs);
                }
                catch (Exception ex)
                {
                }
            }
        });
        Holder<UdpReceiveSuccessArgs> successHolder = new Holder<UdpReceiveSuccessArgs>(null);
        Holder<UdpReceiveFailureArgs> failureHolder = new Holder<UdpReceiveFailureArgs>(null);
        Holder<UdpReceiveCompleteArgs> completeHolder = new Holder<UdpReceiveCompleteArgs>(null);
        // The holders receive any result that receiveAsync fills in before returning. When it
        // returns true, the result is dispatched here: a non-null failure goes to
        // checkReceiveFailure, otherwise the success args go to checkReceiveSuccess.
        boolean isAsync = args.getSocket().receiveAsync(receiveArgs, successHolder, failureHolder, completeHolder);
        UdpReceiveSuccessArgs successArgs = successHolder.getValue();
        UdpReceiveFailureArgs failureArgs = failureHolder.getValue();
        UdpReceiveCompleteArgs completeArgs = completeHolder.getValue();
        if (isAsync)
        {
            if (failureArgs != null)
            {
                checkReceiveFailure(failureArgs);
            }
            else
            {
                checkReceiveSuccess(successArgs);
            }
        }
    }

    final void checkTimeoutCallback(Object state)
    {
        // The timer was built in check with the socket as its state.
        UdpSocket socket = (UdpSocket)state;

        Log.debugFormat("Check to {0}:{1} from {2}:{3} timed out.", new String[] { _checkArgs.getServerIPAddress(), IntegerExtensions.toString(_checkArgs.getServerPort()), socket.getLocalIPAddress(), IntegerExtensions.toString(socket.getLocalPort()) });

        // A timeout calls shouldRaise directly, without a timer.stop() gate, and counts as one
        // failed socket.
        if (shouldRaise(false))
        {
            raiseFailure(new Exception("Check timed out."));
        }
    }

    /**
     * Binds a UDP socket on localAddress by scanning ports upward from a random start and then
     * wrapping around. For example, a start of 50000 tries 50000 through 65535, then 1024 through
     * 49999. The same UdpSocket object is reused for every attempt. An attempt counts as bound
     * when bind does not throw and leaves the holder false; null is returned when no port
     * qualifies.
     */
    private UdpSocket getSocket(String localAddress)
    {
        // Ports below 1024 are never tried.
        final int startFrom = 1024;
        final int topPort = 65536;

        UdpSocket socket = new UdpSocket(_checkArgs.getIpv6());

        Randomizer portRand = new Randomizer();
        final int lowestPort = portRand.next(startFrom, 65536);

        boolean bound = false;
        int port = lowestPort;
        while (port < topPort)
        {
            try
            {
                BooleanHolder isBound = new BooleanHolder(false);
                socket.bind(localAddress, port, isBound);
                if (!isBound.getValue())
                {
                    bound = true;
                    break;
                }
            }
            catch (Exception ex)
            {
                // Try again...
            }

            port++;
        }
        if (!bound)
        {
            // The second pass covers the ports below the random start that the first pass skipped.
            port = startFrom;
            while (port < lowestPort)
            {
                try
                {
                    BooleanHolder isBound = new BooleanHolder(false);
                    socket.bind(localAddress, port, isBound);
                    if (!isBound.getValue())
                    {
                        bound = true;
                        break;
                    }
                }
                catch (Exception ex)
                {
                    // Try again...
                }

                port++;
            }
        }

        if (!bound)
        {
            return null;
        }

        return socket;
    }

    /**
     * Copies the check's inputs onto the failure args together with the exception; nothing happens
     * when no failure handler is set.
     */
    private void raiseFailure(Exception ex)
    {
        SingleAction<CheckServerFailureArgs> handler = _checkArgs.getOnFailure();
        if (handler != null)
        {
            CheckServerFailureArgs args = new CheckServerFailureArgs();
            args.setServerIPAddress(_checkArgs.getServerIPAddress());
            args.setServerPort(_checkArgs.getServerPort());
            args.setRelayUsername(_checkArgs.getRelayUsername());
            args.setRelayPassword(_checkArgs.getRelayPassword());
            args.setRelayRealm(_checkArgs.getRelayRealm());
            args.setTimeout(_checkArgs.getTimeout());
            args.setDynamicProperties(_checkArgs.getDynamicProperties());
            args.setException(ex);
            handler.invoke(args);
        }
    }

    /**
     * Copies the check's inputs the same way as raiseFailure and adds the public address and port
     * read from the response.
     */
    private void raiseSuccess(String publicIPAddress, int publicPort)
    {
        SingleAction<CheckServerSuccessArgs> handler = _checkArgs.getOnSuccess();
        if (handler != null)
        {
            CheckServerSuccessArgs args = new CheckServerSuccessArgs();
            args.setServerIPAddress(_checkArgs.getServerIPAddress());
            args.setServerPort(_checkArgs.getServerPort());
            args.setRelayUsername(_checkArgs.getRelayUsername());
            args.setRelayPassword(_checkArgs.getRelayPassword());
            args.setRelayRealm(_checkArgs.getRelayRealm());
            args.setTimeout(_checkArgs.getTimeout());
            args.setDynamicProperties(_checkArgs.getDynamicProperties());
            args.setPublicIPAddress(publicIPAddress);
            args.setPublicPort(publicPort);
            handler.invoke(args);
        }
    }

    /**
     * Builds a TURN allocate request for UDP transport with even-port false and the relay
     * username. Realm and nonce are added only when non-empty. Message integrity is added only
     * when both are present, keyed from username, realm and password. The first call from check
     * has no nonce; the 401 branch of checkReceiveSuccess then resends with one. The send uses the
     * same callbacks and timer state as the binding-request path.
     */
    private void sendAllocateRequest(UdpSocket socket, String nonce, String realm, TimeoutTimer timer) throws Exception
    {
        boolean shortTerm = StringExtensions.isNullOrEmpty(realm) || StringExtensions.isNullOrEmpty(nonce);

        STUNAllocateRequest allocateRequest = new STUNAllocateRequest();
        allocateRequest.setRequestedTransport(new STUNRequestedTransportAttribute(STUNRequestedTransportAttribute.getUdpProtocol()));
        allocateRequest.setEvenPort(new STUNEvenPortAttribute(false));
        allocateRequest.setUsername(new STUNUsernameAttribute(_checkArgs.getRelayUsername()));
        if (!StringExtensions.isNullOrEmpty(realm))
        {
            allocateRequest.setRealm(new STUNRealmAttribute(realm));
        }
        if (!StringExtensions.isNullOrEmpty(nonce))
        {
            allocateRequest.setNonce(new STUNNonceAttribute(nonce));
        }
        if (!shortTerm)
        {
            byte[] key = STUN.createLongTermKey(_checkArgs.getRelayUsername(), realm, _checkArgs.getRelayPassword());
            allocateRequest.setMessageIntegrity(new STUNMessageIntegrityAttribute(key));
        }
        UdpSendArgs sendArgs = new UdpSendArgs(allocateRequest.getBytes(), _checkArgs.getServerIPAddress(), _checkArgs.getServerPort(), timer);
        sendArgs.setOnFailure(new SingleAction<UdpSendFailureArgs>() {
            public void invoke(UdpSendFailureArgs args)
            {
                try
                {
                    checkSendFailure(args);
                }
                catch (Exception ex)
                {
                }
            }
        });
        sendArgs.setOnSuccess(new SingleAction<UdpSendSuccessArgs>() {
            public void invoke(UdpSendSuccessArgs args)
            {
                try
                {
                    checkSendSuccess(args);
                }
                catch (Exception ex)
                {
                }
            }
        });
        socket.sendAsync(sendArgs);
    }

    //
    //  Constructors
    //

    public ServerCheck(CheckServerArgs checkArgs) throws Exception
    {
        // A null argument is rejected at once because every method reads _checkArgs.
        if (checkArgs == null)
        {
            throw new Exception("checkArgs cannot be null.");
        }

        _checkArgs = checkArgs;
    }

    /**
     * Called once per socket outcome, under the lock. It decrements the pending count, then allows
     * a success only if none has been reported yet, and a failure only when the count is zero or
     * below with no success. With 2 sockets that fail then succeed, the first call leaves 1 and
     * returns false, and the second leaves 0 and returns true for the success. With 2 failures,
     * only the second call returns true.
     */
    private boolean shouldRaise(boolean success)
    {
        boolean result = false;
        synchronized(_checkCountLock)
        {
            _checkCount--;
            if (!_checkSuccess)
            {
                if (success)
                {
                    _checkSuccess = true;
                    result = true;
                }
                else if (_checkCount <= 0)
                {
                    result = true;
                }
            }
        }
        return result;
    }
}
