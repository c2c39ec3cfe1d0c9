/*
 * Bundles one outgoing STUN response with its destination, an optional relay and three callbacks
 * typed to the success, failure and complete args, each of which repeats the response, address and
 * relay.
 */
package fm.icelink;

/**
 * A STUN response for a message broker to send, through a TURN relay when one is set.
 */
class ICESendResponseArgs extends fm.Dynamic {
    private STUNMessage _response;
    public STUNMessage getResponse() { return _response; }
    public void setResponse(STUNMessage value) { _response = value; }

    private TransportAddress _address;
    public TransportAddress getAddress() { return _address; }
    public void setAddress(TransportAddress value) { _address = value; }

    private TransportAddress _turnRelay;
    public TransportAddress getTurnRelay() { return _turnRelay; }
    public void setTurnRelay(TransportAddress value) { _turnRelay = value; }

    private fm.SingleAction<ICESendResponseSuccessArgs> _onSuccess;
    public fm.SingleAction<ICESendResponseSuccessArgs> getOnSuccess() { return _onSuccess; }
    public void setOnSuccess(fm.SingleAction<ICESendResponseSuccessArgs> value) { _onSuccess = value; }

    private fm.SingleAction<ICESendResponseFailureArgs> _onFailure;
    public fm.SingleAction<ICESendResponseFailureArgs> getOnFailure() { return _onFailure; }
    public void setOnFailure(fm.SingleAction<ICESendResponseFailureArgs> value) { _onFailure = value; }

    private fm.SingleAction<ICESendResponseCompleteArgs> _onComplete;
    public fm.SingleAction<ICESendResponseCompleteArgs> getOnComplete() { return _onComplete; }
    public void setOnComplete(fm.SingleAction<ICESendResponseCompleteArgs> value) { _onComplete = value; }

    /**
     * Only the response and address are set here; the relay and all three callbacks stay null
     * until their setters are called afterwards.
     */
    public ICESendResponseArgs(STUNMessage response, TransportAddress address) {
        setResponse(response);
        setAddress(address);
    }
}
