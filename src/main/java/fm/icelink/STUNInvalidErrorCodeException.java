/*
 * A distinct STUNException subtype with one constructor that takes a message and one that does
 * not.
 */
package fm.icelink;

class STUNInvalidErrorCodeException extends STUNException {

    private static final long serialVersionUID = 1L;


    public STUNInvalidErrorCodeException(String message) {
        super(message);

    }

    /**
     * The message passed up is null.
     */
    public STUNInvalidErrorCodeException() {
        this(null);

    }

}
