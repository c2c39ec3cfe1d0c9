package fm.icelink;

/**
 * Carries the STUN response to an exception creation delegate; the response is set once in the
 * constructor because the setter is private.
 */
class STUNExceptionCreationArgs {

    /**
     * The STUN response, used to construct the exception (parsing the
     * appropriate attributes for details).
     */
    public STUNMessage getResponse() {
        return _response;

    }
    private STUNMessage _response;

    private void setResponse(STUNMessage value) {
        _response = value;

    }

    /**
     * Initializes a new instance.
     *
     * @param response The STUN response, used to construct the exception
     *        (parsing the appropriate attributes for details).
     */
    public STUNExceptionCreationArgs(STUNMessage response) {
        setResponse(response);

    }

}
