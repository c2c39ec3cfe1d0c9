/*
 * Handed to a response's complete callback with the response, destination and relay; it carries no
 * exception, so whether the send worked is told only by the success or failure args.
 */
package fm.icelink;

/**
 * Raised once sending a response has succeeded or failed.
 */
class ICESendResponseCompleteArgs extends fm.Dynamic {
    private STUNMessage _response;
    public STUNMessage getResponse() { return _response; }
    public void setResponse(STUNMessage value) { _response = value; }

    private TransportAddress _address;
    public TransportAddress getAddress() { return _address; }
    public void setAddress(TransportAddress value) { _address = value; }

    private TransportAddress _turnRelay;
    public TransportAddress getTurnRelay() { return _turnRelay; }
    public void setTurnRelay(TransportAddress value) { _turnRelay = value; }
}
