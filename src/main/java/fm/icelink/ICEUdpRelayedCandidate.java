/*
 * Represents a local ICE candidate reached through a TURN relay. It holds the mapped and server
 * addresses, the long-term credentials and the allocation expiry. Permission creation, allocation
 * refresh and deallocation each build a signed STUN request, send it through the message broker,
 * and route the reply to success and failure handlers that find the caller's state under a
 * dynamic-value key. Failure handlers retry on a stale nonce or a server error until the attempt
 * reaches 3, and treat any other error as final. The nonce is shared by all three operations, and
 * needsRefresh tells callers when to call refresh.
 */
package fm.icelink;

import fm.CallbackState;
import fm.DateExtensions;
import fm.IntegerExtensions;
import fm.Log;
import fm.ManagedThread;
import fm.SingleAction;

import java.util.Date;

class ICEUdpRelayedCandidate extends ICEUdpCandidate
{
    /**
     * Type preference passed to setPriority for relayed candidates; the server reflexive candidate
     * uses 100 instead.
     */
    private static byte _typePreference = 7;
    /**
     * Static key under which deallocate stores the caller's CallbackState on the send args, so the
     * reply handlers can read it back.
     */
    private static String _callbackStateKey = "fm.icelink.callbackstate";

    /**
     * The reflexive mapped address for this candidate.
     */
    private TransportAddress _mappedAddress;
    public TransportAddress getMappedAddress()
    {
        return _mappedAddress;
    }
    private void setMappedAddress(TransportAddress value)
    {
        _mappedAddress = value;
    }

    /**
     * The server address used to create this candidate.
     */
    private TransportAddress _serverAddress;
    public @Override TransportAddress getServerAddress()
    {
        return _serverAddress;
    }
    private void setServerAddress(TransportAddress value)
    {
        _serverAddress = value;
    }

    /**
     * Combined with the username and realm by STUN.createLongTermKey to build the
     * message-integrity key for every request this class sends.
     */
    private String _turnPassword;
    public String getTurnPassword()
    {
        return _turnPassword;
    }
    private void setTurnPassword(String value)
    {
        _turnPassword = value;
    }

    private String _turnRealm;
    public String getTurnRealm()
    {
        return _turnRealm;
    }
    private void setTurnRealm(String value)
    {
        _turnRealm = value;
    }

    private String _turnUsername;
    public String getTurnUsername()
    {
        return _turnUsername;
    }
    private void setTurnUsername(String value)
    {
        _turnUsername = value;
    }

    /**
     * When this candidate will expire.
     */
    private java.util.Date _expires = new Date();

    /**
     * Checks if the candidate needs to be refreshed.
     * @return True if this candidate needs to be refreshed, false otherwise.
     */
    public boolean needsRefresh()
    {
        long currentTicks = DateExtensions.getTicks(DateExtensions.getUtcNow());
        long expiryTicks = DateExtensions.getTicks(_expires);

        // True once the current time passes expiry minus 600,000,000 ticks (10 * 60 * 1000 *
        // 1000). For example, with expiry at T ticks, any current time above T - 600,000,000
        // returns true, including every time after expiry itself.
        boolean needsRefresh = (currentTicks > (expiryTicks - (((long)(10)) * 60L * 1000L * 1000L)));

        return needsRefresh;
    }

    /**
     * Keys for carrying the caller's refresh and permission args through the broker; each reply
     * handler reads back the value stored under the matching key.
     */
    private String _refreshArgsKey = "fm.icelink.iceudprelayedcandidate.refreshargs";
    private String _createPermissionArgsKey = "fm.icelink.iceudprelayedcandidate.createpermissionargs";
    /**
     * Nonce sent in every request. It starts empty and is replaced whenever a stale-nonce failure
     * delivers a new one, so a refresh of it by any one operation changes what the other two send.
     */
    private String _nonce = fm.StringExtensions.empty;

    // ========================================================================
    // Methods - Constructors
    // ========================================================================
    public ICEUdpRelayedCandidate(String foundation, int componentId, int transportId, String remoteIP, int remotePort, ICEUdpCandidate baseCandidate, TransportAddress mappedAddress, TransportAddress serverAddress, int expiresIn, String turnUsername, String turnRealm, String turnPassword, String nonce) throws Exception
    {
        super(foundation, componentId, transportId, remoteIP, remotePort);
        super.updateFromBaseCandidate(this);

        setMappedAddress(mappedAddress);
        setServerAddress(serverAddress);
        setTurnUsername(turnUsername);
        setTurnRealm(turnRealm);
        setTurnPassword(turnPassword);
        // A null nonce becomes empty so the nonce attribute always gets a non-null value.
        if (nonce == null) nonce = fm.StringExtensions.empty;
        _nonce = nonce;

        if (baseCandidate != null)
        {
            // Borrows the base candidate's message broker, which createPermission, refresh and
            // deallocate all send through via getMessageBroker.
            super.setMessageBroker(baseCandidate.getMessageBroker());

            if (baseCandidate instanceof ICEUdpHostCandidate)
            {
                ICEUdpHostCandidate baseHostCandidate = (ICEUdpHostCandidate)baseCandidate;
                // Links the host candidate back to this relayed candidate; priority is set only
                // for a host-candidate base, from this class's type preference and the host's
                // local preference.
                baseHostCandidate.setRelayedCandidate(this);

                super.setPriority(_typePreference, baseHostCandidate.getLocalPreference());
            }
        }

        // Expiry is now plus expiresIn seconds; for example, expiresIn 600 puts it ten minutes
        // ahead, and needsRefresh measures against this.
        _expires = DateExtensions.addSeconds(
            DateExtensions.getUtcNow(),
            expiresIn);
    }

    // ========================================================================
    // Methods
    // ========================================================================
    private void createPermission(ICECreatePermissionArgs args, final int attempt) throws Exception
    {
        // create the request
        STUNCreatePermissionRequest request = new STUNCreatePermissionRequest();
        // The peer attribute carries the remote IP with port 0, since only the IP is used here;
        // the transaction id is passed in for the XOR encoding.
        request.setXorPeerAddress(new STUNXorPeerAddressAttribute(args.getRemoteAddress().getIPAddress(), 0, request.getTransactionId()));
        request.setUsername(new STUNUsernameAttribute(getTurnUsername()));
        request.setRealm(new STUNRealmAttribute(getTurnRealm()));
        request.setNonce(new STUNNonceAttribute(_nonce));
        // Signs the request with the long-term key derived from username, realm and password,
        // alongside the current nonce set just above.
        request.setMessageIntegrity(new STUNMessageIntegrityAttribute(STUN.createLongTermKey(
            getTurnUsername(),
            getTurnRealm(),
            getTurnPassword())));

        // create the send request args
        ICESendRequestArgs sendRequestArgs = new ICESendRequestArgs(request, getServerAddress());

        // enqueue the request
        sendRequestArgs.setAttempt(attempt);
        // The broker is given 7 as its maximum, but createPermissionFailure stops on its own once
        // the reported attempt reaches 3.
        sendRequestArgs.setMaxAttempts(7);
        sendRequestArgs.setOnSuccess(new SingleAction<ICESendRequestSuccessArgs>()
        {
            public void invoke(final ICESendRequestSuccessArgs sendRequestSuccessArgs)
            {
                // Any exception from the handler is swallowed here, so it never propagates back
                // into the broker's callback.
                try { createPermissionSuccess(sendRequestSuccessArgs); } catch (Exception ex) { }
            }
        });
        sendRequestArgs.setOnFailure(new SingleAction<ICESendRequestFailureArgs>()
        {
            public void invoke(final ICESendRequestFailureArgs sendRequestFailureArgs)
            {
                try { createPermissionFailure(sendRequestFailureArgs); } catch (Exception ex) { }
            }
        });
        // Stores the caller's args on the send args so createPermissionSuccess and
        // createPermissionFailure can recover them and raise the caller's callbacks.
        sendRequestArgs.setDynamicValue(_createPermissionArgsKey, args);

        // send the request
        getMessageBroker().sendRequest(sendRequestArgs);
    }
    /**
     * Starts a permission request at attempt 0; the outcome is reported through the args' success
     * or failure callback, followed in each case by the complete callback.
     */
    public void createPermission(ICECreatePermissionArgs args) throws Exception
    {
        createPermission(args, 0);
    }

    final void createPermissionFailure(final ICESendRequestFailureArgs sendRequestFailureArgs) throws Exception
    {
        // get the user args
        final ICECreatePermissionArgs createPermissionArgs = (ICECreatePermissionArgs)(sendRequestFailureArgs.getDynamicValue(_createPermissionArgsKey));

        int attempt = sendRequestFailureArgs.getAttempt();
        // Attempts count from 0, so reaching 3 means requests 0, 1, 2 and 3 have all failed. The
        // caller then receives a failure wrapping the last exception, then complete.
        if (attempt >= 3)
        {
            // if this is the last attempt, give up
            Exception ex2 = new Exception(fm.StringExtensions.format(
                "CreatePermission request failed for {0} after several attempts. {1}",
                toString(),
                sendRequestFailureArgs.getException().getMessage()), sendRequestFailureArgs.getException());

            raiseCreatePermissionFailure(createPermissionArgs, ex2);
            raiseCreatePermissionComplete(createPermissionArgs);
        }
        else
        {
            // A stale nonce or server error falls through to an immediate retry at attempt + 1;
            // unlike refresh and deallocate, there is no pause before this retry.
            if (sendRequestFailureArgs.getException() instanceof STUNStaleNonceException)
            {
                // update the nonce value
                STUNStaleNonceException staleNonceEx = (STUNStaleNonceException)sendRequestFailureArgs.getException();
                // The retry is signed with the server's new nonce; because the field is shared,
                // later refresh and deallocate requests use it too.
                _nonce = staleNonceEx.getNonce().getValue();
            }
            else if (sendRequestFailureArgs.getException() instanceof STUNServerErrorException)
            {
                // try again later
            }
            else
            {
                // any other error is treated as final

                Exception ex2 = new Exception(fm.StringExtensions.format(
                    "CreatePermission request failed for {0}. {1}",
                    toString(),
                    sendRequestFailureArgs.getException().getMessage()), sendRequestFailureArgs.getException());

                // Failure is raised before complete, the same order as on the give-up path; the
                // return skips the retry below.
                raiseCreatePermissionFailure(createPermissionArgs, ex2);
                raiseCreatePermissionComplete(createPermissionArgs);

                return;
            }

            // try again
            createPermission(createPermissionArgs, attempt + 1);
        }
    }

    final void createPermissionSuccess(final ICESendRequestSuccessArgs e)
    {
        // Discarded packets only produce a warning; the permission is still reported as created.
        if (e.getDiscardedPacketCount() > 0 && Log.getIsWarnEnabled())
        {
            Log.warnFormat(
                "{0} packets discarded while creating permission for {1}.",
                IntegerExtensions.toString(e.getDiscardedPacketCount()),
                toString());
        }

        // get the user args
        final ICECreatePermissionArgs createPermissionArgs = (ICECreatePermissionArgs)(e.getDynamicValue(_createPermissionArgsKey));

        // raise events
        raiseCreatePermissionSuccess(createPermissionArgs);
        // Complete follows success, so the caller's complete callback runs on every terminal
        // outcome of a permission request.
        raiseCreatePermissionComplete(createPermissionArgs);
    }

    private void deallocate(CallbackState callback, final int attempt) throws Exception
    {
        // create the request
        STUNRefreshRequest request = new STUNRefreshRequest();
        // In TURN, a refresh with lifetime 0 asks the server to delete the allocation; this is how
        // deallocation is sent.
        request.setLifetime(new STUNLifetimeAttribute(0));
        request.setUsername(new STUNUsernameAttribute(getTurnUsername()));
        request.setRealm(new STUNRealmAttribute(getTurnRealm()));
        request.setNonce(new STUNNonceAttribute(_nonce));
        request.setMessageIntegrity(new STUNMessageIntegrityAttribute(STUN.createLongTermKey(
            getTurnUsername(),
            getTurnRealm(),
            getTurnPassword())));

        // create the send request args
        ICESendRequestArgs sendRequestArgs = new ICESendRequestArgs(request, getServerAddress());

        // enqueue the request
        sendRequestArgs.setAttempt(attempt);
        sendRequestArgs.setMaxAttempts(7);
        sendRequestArgs.setOnSuccess(new SingleAction<ICESendRequestSuccessArgs>()
        {
            public void invoke(final ICESendRequestSuccessArgs sendRequestSuccessArgs)
            {
                try { deallocateSuccess(sendRequestSuccessArgs); } catch (Exception ex) { }
            }
        });
        sendRequestArgs.setOnFailure(new SingleAction<ICESendRequestFailureArgs>()
        {
            public void invoke(final ICESendRequestFailureArgs sendRequestFailureArgs)
            {
                try { deallocateFailure(sendRequestFailureArgs); } catch (Exception ex) { }
            }
        });
        // The callback may be null; every handler that reaches it checks for null before executing
        // it.
        sendRequestArgs.setDynamicValue(_callbackStateKey, callback);

        // send the request
        getMessageBroker().sendRequest(sendRequestArgs);
    }
    /**
     * Releases the allocation at attempt 0. A non-null callback is executed on success and on
     * every failure path that stops retrying.
     */
    public void deallocate(CallbackState callback) throws Exception
    {
        deallocate(callback, 0);
    }

    final void deallocateFailure(final ICESendRequestFailureArgs e) throws Exception
    {
        // get the user args
        CallbackState callback = (CallbackState)(e.getDynamicValue(_callbackStateKey));

        // unset the dynamic value
        e.unsetDynamicValue(_callbackStateKey);

        // The callback was already unset from these failed args, but the retry below passes it
        // into fresh send args. It is therefore still available when the final outcome arrives.
        if (e.getAttempt() >= 3)
        {
            // if this is the last attempt, give up
            if (Log.getIsWarnEnabled())
            {
                Log.warnFormat(
                    "Deallocate failed for {0} after several attempts. {1}",
                    toString(),
                    e.getException().getMessage());
            }

            if (callback != null)
            {
                // invoke the callback
                callback.execute();
            }
        }
        else
        {
            // A stale nonce or server error retries after a short pause; an allocation mismatch
            // and all other errors end here with the callback executed.
            if (e.getException() instanceof STUNStaleNonceException)
            {
                // we'll try again shortly with a new nonce
                STUNStaleNonceException ex = (STUNStaleNonceException)e.getException();
                _nonce = ex.getNonce().getValue();
            }
            else if (e.getException() instanceof STUNServerErrorException)
            {
                // try again later
            }
            else if (e.getException() instanceof STUNAllocationMismatchException)
            {
                // ignore an allocation mismatch

                if (callback != null)
                {
                    // invoke the callback
                    callback.execute();
                }

                // Returning skips the retry, so a mismatch ends the deallocation just as a success
                // would.
                return;
            }
            else
            {
                // any other error is treated as final
                if (Log.getIsDebugEnabled())
                {
                    // Unlike the give-up path, which warns, these final failures are logged only
                    // at debug level before the callback runs.
                    Log.debugFormat(
                        "Deallocate failed for {0}. {1}",
                        toString(),
                        e.getException().getMessage());
                }

                if (callback != null)
                {
                    // invoke the callback
                    callback.execute();
                }

                return;
            }

            // wait a little bit before retrying
            ManagedThread.sleep(20);

            // try again
            deallocate(callback, e.getAttempt() + 1);
        }
    }

    /**
     * Clears the callback from the args and executes it once; a discarded-packet count only adds a
     * warning.
     */
    final void deallocateSuccess(final ICESendRequestSuccessArgs e)
    {
        if (e.getDiscardedPacketCount() > 0 && Log.getIsWarnEnabled())
        {
            Log.warnFormat(
                "{0} packets discarded while deallocating {1}.",
                IntegerExtensions.toString(e.getDiscardedPacketCount()),
                toString());
        }

        // get the user args
        CallbackState callback = (CallbackState)(e.getDynamicValue(_callbackStateKey));

        // unset the dynamic value
        e.unsetDynamicValue(_callbackStateKey);

        if (callback != null)
        {
            // invoke the callback
            callback.execute();
        }
    }

    /**
     * Each raise method builds fresh event args from the caller's args, copying the remote address
     * and dynamic properties. It does nothing when the matching callback is null.
     */
    private void raiseCreatePermissionComplete(final ICECreatePermissionArgs args)
    {
        if (args.getOnComplete() != null)
        {
            // create the user args
            ICECreatePermissionCompleteArgs createPermissionCompleteArgs = new ICECreatePermissionCompleteArgs();
            createPermissionCompleteArgs.setRemoteAddress(args.getRemoteAddress());

            // copy current dynamic properties to the user args
            createPermissionCompleteArgs.setDynamicProperties(args.getDynamicProperties());

            args.getOnComplete().invoke(createPermissionCompleteArgs);
        }
    }

    private void raiseCreatePermissionFailure(final ICECreatePermissionArgs args, final Exception ex)
    {
        if (args.getOnFailure() != null)
        {
            // create the user args
            ICECreatePermissionFailureArgs createPermissionFailureArgs = new ICECreatePermissionFailureArgs();
            createPermissionFailureArgs.setRemoteAddress(args.getRemoteAddress());

            // copy current dynamic properties to the user args
            createPermissionFailureArgs.setDynamicProperties(args.getDynamicProperties());

            createPermissionFailureArgs.setException(ex);

            args.getOnFailure().invoke(createPermissionFailureArgs);
        }
    }

    private void raiseCreatePermissionSuccess(final ICECreatePermissionArgs args)
    {
        if (args.getOnSuccess() != null)
        {
            // create the user args
            ICECreatePermissionSuccessArgs createPermissionSuccessArgs = new ICECreatePermissionSuccessArgs();
            createPermissionSuccessArgs.setRemoteAddress(args.getRemoteAddress());

            // copy current dynamic properties to the user args
            createPermissionSuccessArgs.setDynamicProperties(args.getDynamicProperties());

            args.getOnSuccess().invoke(createPermissionSuccessArgs);
        }
    }

    /**
     * Refresh event args carry only the dynamic properties, since a refresh has no peer address.
     */
    private void raiseRefreshComplete(final ICERefreshArgs args)
    {
        if (args.getOnComplete() != null)
        {
            // create the user args
            ICERefreshCompleteArgs refreshCompleteArgs = new ICERefreshCompleteArgs();

            // copy current dynamic properties to the user args
            refreshCompleteArgs.setDynamicProperties(args.getDynamicProperties());

            args.getOnComplete().invoke(refreshCompleteArgs);
        }
    }

    private void raiseRefreshFailure(final ICERefreshArgs args, final Exception ex)
    {
        if (args.getOnFailure() != null)
        {
            // create the user args
            ICERefreshFailureArgs refreshFailureArgs = new ICERefreshFailureArgs();

            // copy current dynamic properties to the user args
            refreshFailureArgs.setDynamicProperties(args.getDynamicProperties());

            refreshFailureArgs.setException(ex);

            args.getOnFailure().invoke(refreshFailureArgs);
        }
    }

    private void raiseRefreshSuccess(final ICERefreshArgs args)
    {
        if (args.getOnSuccess() != null)
        {
            // create the user args
            ICERefreshSuccessArgs refreshSuccessArgs = new ICERefreshSuccessArgs();

            // copy current dynamic properties to the user args
            refreshSuccessArgs.setDynamicProperties(args.getDynamicProperties());

            args.getOnSuccess().invoke(refreshSuccessArgs);
        }
    }

    /**
     * Unlike deallocate, no lifetime attribute is set; refreshSuccess takes whatever lifetime the
     * response reports.
     */
    private void refresh(final ICERefreshArgs args, final int attempt) throws Exception
    {
        // create the request
        STUNRefreshRequest request = new STUNRefreshRequest();
        request.setUsername(new STUNUsernameAttribute(getTurnUsername()));
        request.setRealm(new STUNRealmAttribute(getTurnRealm()));
        request.setNonce(new STUNNonceAttribute(_nonce));
        request.setMessageIntegrity(new STUNMessageIntegrityAttribute(STUN.createLongTermKey(
            getTurnUsername(),
            getTurnRealm(),
            getTurnPassword())));

        // create the send request args
        ICESendRequestArgs sendRequestArgs = new ICESendRequestArgs(request, getServerAddress());

        // enqueue the request
        sendRequestArgs.setAttempt(attempt);
        sendRequestArgs.setMaxAttempts(7);
        sendRequestArgs.setOnSuccess(new SingleAction<ICESendRequestSuccessArgs>()
        {
            public void invoke(final ICESendRequestSuccessArgs e)
            {
                try { refreshSuccess(e); } catch (Exception ex) { }
            }
        });
        sendRequestArgs.setOnFailure(new SingleAction<ICESendRequestFailureArgs>()
        {
            public void invoke(final ICESendRequestFailureArgs e)
            {
                try { refreshFailure(e); } catch (Exception ex) { }
            }
        });
        sendRequestArgs.setDynamicValue(_refreshArgsKey, args);

        // send the request
        getMessageBroker().sendRequest(sendRequestArgs);
    }
    public void refresh(ICERefreshArgs args) throws Exception
    {
        refresh(args, 0);
    }

    final void refreshFailure(final ICESendRequestFailureArgs e) throws Exception
    {
        // get the user args
        ICERefreshArgs refreshArgs = (ICERefreshArgs)(e.getDynamicValue(_refreshArgsKey));

        // Gives up when the attempt reaches 3, that is after four failed requests, raising failure
        // and then complete.
        if (e.getAttempt() >= 3)
        {
            // if this is the last attempt, give up
            Exception ex2 = new Exception(fm.StringExtensions.format(
                "Refresh request failed for {0} after several attempts. {1}",
                toString(),
                e.getException().getMessage()), e.getException());

            raiseRefreshFailure(refreshArgs, ex2);
            raiseRefreshComplete(refreshArgs);
        }
        else
        {
            if (e.getException() instanceof STUNStaleNonceException)
            {
                // update the nonce value
                STUNStaleNonceException ex = (STUNStaleNonceException)e.getException();
                _nonce = ex.getNonce().getValue();
            }
            else if (e.getException() instanceof STUNServerErrorException)
            {
                // try again later
            }
            else
            {
                // any other error is treated as final

                Exception ex2 = new Exception(fm.StringExtensions.format(
                    "Refresh request failed for {0}. {1}",
                    toString(),
                    e.getException().getMessage()), e.getException());

                raiseRefreshFailure(refreshArgs, ex2);
                raiseRefreshComplete(refreshArgs);

                return;
            }

            // wait a little bit before retrying
            ManagedThread.sleep(20);

            // try again
            refresh(refreshArgs, e.getAttempt() + 1);
        }
    }

    final void refreshSuccess(final ICESendRequestSuccessArgs e)
    {
        if (e.getDiscardedPacketCount() > 0 && Log.getIsWarnEnabled())
        {
            Log.warnFormat(
                "{0} packets discarded while refreshing {1}.",
                IntegerExtensions.toString(e.getDiscardedPacketCount()),
                toString());
        }

        // get the result
        STUNLifetimeAttribute lifetime = e.getResponse().getLifetime();

        if (lifetime != null)
        {
            if (Log.getIsDebugEnabled())
            {
                Log.debugFormat(
                    "Allocation extended by {0} seconds for {1}.",
                    IntegerExtensions.toString(lifetime.getLifetime()), toString());
            }

            // Moves expiry to now plus the granted seconds; for example, a lifetime of 600 sets it
            // ten minutes ahead. When the response has no lifetime attribute, the previous expiry
            // is kept unchanged.
            _expires = DateExtensions.addSeconds(
                DateExtensions.getUtcNow(),
                lifetime.getLifetime());
        }

        // get the user args
        ICERefreshArgs refreshArgs = (ICERefreshArgs)(e.getDynamicValue(_refreshArgsKey));

        // raise events
        raiseRefreshSuccess(refreshArgs);
        // Complete follows success, as with permissions, so callers can rely on complete for every
        // refresh outcome.
        raiseRefreshComplete(refreshArgs);
    }
}
