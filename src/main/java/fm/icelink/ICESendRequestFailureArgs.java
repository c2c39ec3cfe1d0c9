/*
 * Handed to a request's failure callback, with the request's fields copied from its args and the
 * exception that ended it.
 */
package fm.icelink;

/**
 * Raised when a request fails: it timed out, could not be sent, or was answered with an error
 * (then the exception is a STUNException).
 */
class ICESendRequestFailureArgs extends fm.Dynamic {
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

    private int _maxAttempts;
    public int getMaxAttempts() { return _maxAttempts; }
    public void setMaxAttempts(int value) { _maxAttempts = value; }

    /**
     * From the TCP broker this is one of three cases. It may be a wrapper whose message starts
     * "Could not send request." with the send error as cause. It may be "Could not receive
     * response.", given to every open request when receiving fails. Otherwise it is the exception
     * built from an error response's code, with distinct exceptions when that code is missing or
     * unrecognised.
     */
    private Exception _exception;
    public Exception getException() { return _exception; }
    public void setException(Exception value) { _exception = value; }

    private boolean _stopped;
    public boolean getStopped() { return _stopped; }
    public void setStopped(boolean value) { _stopped = value; }
}
