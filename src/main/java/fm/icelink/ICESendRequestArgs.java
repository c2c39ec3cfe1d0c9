/*
 * Bundles one outgoing STUN request with its destination, retry counts and callbacks. A broker
 * keeps it while the request is open. Its request, address, relay, attempt counts and dynamic
 * properties are copied into the success, failure and complete args the broker raises. The TCP
 * broker increments the attempt before each send, then invokes success or failure, then complete.
 */
package fm.icelink;

/**
 * A STUN request for a message broker to send: where to (through a TURN relay when one is set), the
 * attempts made and allowed (7 by default, as RFC 5389 has it), when the next may go, and what to
 * call as it goes, succeeds, fails and completes.
 */
class ICESendRequestArgs extends fm.Dynamic {
    private STUNMessage _request;
    public STUNMessage getRequest() { return _request; }
    public void setRequest(STUNMessage value) { _request = value; }

    private TransportAddress _address;
    public TransportAddress getAddress() { return _address; }
    public void setAddress(TransportAddress value) { _address = value; }

    /**
     * When set, the TCP broker wraps the request bytes in a Send indication whose XOR-peer-address
     * is the address field and writes it on its own connection, so the address remains the peer
     * rather than the relay.
     */
    private TransportAddress _turnRelay;
    public TransportAddress getTurnRelay() { return _turnRelay; }
    public void setTurnRelay(TransportAddress value) { _turnRelay = value; }

    /**
     * Starts at 0 because the constructor does not set it; the TCP broker adds one before sending,
     * so a first send reports attempt 1 of 7.
     */
    private int _attempt;
    public int getAttempt() { return _attempt; }
    public void setAttempt(int value) { _attempt = value; }

    private int _maxAttempts;
    public int getMaxAttempts() { return _maxAttempts; }
    public void setMaxAttempts(int value) { _maxAttempts = value; }

    private long _earliestTimeToSend;
    public long getEarliestTimeToSend() { return _earliestTimeToSend; }
    public void setEarliestTimeToSend(long value) { _earliestTimeToSend = value; }

    private fm.SingleAction<ICESendRequestBeforeSendArgs> _onBeforeSend;
    public fm.SingleAction<ICESendRequestBeforeSendArgs> getOnBeforeSend() { return _onBeforeSend; }
    public void setOnBeforeSend(fm.SingleAction<ICESendRequestBeforeSendArgs> value) { _onBeforeSend = value; }

    private fm.SingleAction<ICESendRequestSuccessArgs> _onSuccess;
    public fm.SingleAction<ICESendRequestSuccessArgs> getOnSuccess() { return _onSuccess; }
    public void setOnSuccess(fm.SingleAction<ICESendRequestSuccessArgs> value) { _onSuccess = value; }

    private fm.SingleAction<ICESendRequestFailureArgs> _onFailure;
    public fm.SingleAction<ICESendRequestFailureArgs> getOnFailure() { return _onFailure; }
    public void setOnFailure(fm.SingleAction<ICESendRequestFailureArgs> value) { _onFailure = value; }

    /**
     * The TCP broker invokes this after the success or failure callback, even when neither of
     * those is set.
     */
    private fm.SingleAction<ICESendRequestCompleteArgs> _onComplete;
    public fm.SingleAction<ICESendRequestCompleteArgs> getOnComplete() { return _onComplete; }
    public void setOnComplete(fm.SingleAction<ICESendRequestCompleteArgs> value) { _onComplete = value; }

    public ICESendRequestArgs(STUNMessage request, TransportAddress address) {
        setRequest(request);
        setAddress(address);
        setMaxAttempts(7);
    }
}
