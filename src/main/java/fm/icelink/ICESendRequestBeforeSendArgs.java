/*
 * Passed to a request's before-send callback, carrying that request's destination, relay and
 * attempt number, the broker sending it, and a flag a handler can set.
 */
package fm.icelink;

/**
 * Raised before each attempt of a request goes out; setting cancel stops the attempt.
 */
class ICESendRequestBeforeSendArgs extends fm.Dynamic {
    private STUNMessage _request;
    public STUNMessage getRequest() { return _request; }
    public void setRequest(STUNMessage value) { _request = value; }

    private TransportAddress _address;
    public TransportAddress getAddress() { return _address; }
    public void setAddress(TransportAddress value) { _address = value; }

    private TransportAddress _turnRelay;
    public TransportAddress getTurnRelay() { return _turnRelay; }
    public void setTurnRelay(TransportAddress value) { _turnRelay = value; }

    private ICEMessageBroker _messageBroker;
    public ICEMessageBroker getMessageBroker() { return _messageBroker; }
    public void setMessageBroker(ICEMessageBroker value) { _messageBroker = value; }

    private int _attempt;
    public int getAttempt() { return _attempt; }
    public void setAttempt(int value) { _attempt = value; }

    /**
     * Starts false as a Java boolean field, so the attempt goes ahead unless a handler sets it.
     */
    private boolean _cancel;
    public boolean getCancel() { return _cancel; }
    public void setCancel(boolean value) { _cancel = value; }
}
