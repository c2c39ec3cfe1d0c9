/*
 * Handed to a response's failure callback with the response, its destination and relay, and the
 * exception that stopped the send.
 */
package fm.icelink;

/**
 * Raised when a response could not be sent.
 */
class ICESendResponseFailureArgs extends fm.Dynamic {
    private STUNMessage _response;
    public STUNMessage getResponse() { return _response; }
    public void setResponse(STUNMessage value) { _response = value; }

    private TransportAddress _address;
    public TransportAddress getAddress() { return _address; }
    public void setAddress(TransportAddress value) { _address = value; }

    private TransportAddress _turnRelay;
    public TransportAddress getTurnRelay() { return _turnRelay; }
    public void setTurnRelay(TransportAddress value) { _turnRelay = value; }

    /**
     * Holds the cause of the failed send; the other three fields only identify which response it
     * was.
     */
    private Exception _exception;
    public Exception getException() { return _exception; }
    public void setException(Exception value) { _exception = value; }
}
