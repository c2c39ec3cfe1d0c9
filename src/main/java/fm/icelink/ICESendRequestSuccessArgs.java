/*
 * Carries the details of a sent STUN request and its response: the request and response messages,
 * local, remote and TURN relay addresses, the attempt number against the maximum, a discarded
 * packet count and the message broker involved. The success actions in this package receive it and
 * hand it on to the stream.
 */
package fm.icelink;

class ICESendRequestSuccessArgs extends fm.Dynamic {
    private TransportAddress _address;

    public TransportAddress getAddress() { return _address; }

    private int _attempt;

    public int getAttempt() { return _attempt; }

    private int _discardedPacketCount;

    public int getDiscardedPacketCount() { return _discardedPacketCount; }

    private int _maxAttempts;

    public int getMaxAttempts() { return _maxAttempts; }

    private ICEMessageBroker _messageBroker;

    public ICEMessageBroker getMessageBroker() { return _messageBroker; }

    private TransportAddress _remoteAddress;

    public TransportAddress getRemoteAddress() { return _remoteAddress; }

    private STUNMessage _request;

    public STUNMessage getRequest() { return _request; }

    private STUNMessage _response;

    public STUNMessage getResponse() { return _response; }

    private TransportAddress _turnRelay;

    public TransportAddress getTurnRelay() { return _turnRelay; }

    /**
     * The setters are package-private, so only code inside fm.icelink fills these values; to
     * outside callers the object is read-only.
     */
    void setAddress(TransportAddress value) { _address = value; }

    void setAttempt(int value) { _attempt = value; }

    void setDiscardedPacketCount(int value) { _discardedPacketCount = value; }

    void setMaxAttempts(int value) { _maxAttempts = value; }

    void setMessageBroker(ICEMessageBroker value) { _messageBroker = value; }

    void setRemoteAddress(TransportAddress value) { _remoteAddress = value; }

    void setRequest(STUNMessage value) { _request = value; }

    void setResponse(STUNMessage value) { _response = value; }

    void setTurnRelay(TransportAddress value) { _turnRelay = value; }

    /**
     * The constructor sets nothing, so every reference starts null and every count starts 0 until
     * a setter in this package assigns it.
     */
    public ICESendRequestSuccessArgs() {
        
    }
}
