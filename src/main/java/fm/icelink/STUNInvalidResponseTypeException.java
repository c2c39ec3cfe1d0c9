/*
 * A distinct STUNException subtype; construct it with a message, or without one to pass null.
 */
package fm.icelink;

class STUNInvalidResponseTypeException extends STUNException {

    private static final long serialVersionUID = 1L;


    public STUNInvalidResponseTypeException(String message) {
        super(message);

    }

    public STUNInvalidResponseTypeException() {
        this(null);

    }

}
