package fm.icelink;

/**
 * Pairs an error code with the delegate that creates its exception. Both setters are public, so
 * the pairing can be changed after construction.
 */
class STUNExceptionRegistration {

    /**
     * The error code.
     */
    public int getCode() {
        return _code;

    }
    private int _code;

    /**
     * The exception creation delegate.
     */
    public STUNExceptionCreationDelegate getCreationDelegate() {
        return _creationDelegate;

    }
    private STUNExceptionCreationDelegate _creationDelegate;

    public void setCode(int value) {
        _code = value;

    }

    public void setCreationDelegate(STUNExceptionCreationDelegate value) {
        _creationDelegate = value;

    }

    /**
     * Initializes a new instance.
     *
     * @param code The error code.
     * @param creationDelegate The exception creation delegate.
     */
    public STUNExceptionRegistration(int code, STUNExceptionCreationDelegate creationDelegate) {
        setCode(code);
        setCreationDelegate(creationDelegate);

    }

}
