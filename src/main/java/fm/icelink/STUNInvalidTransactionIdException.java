/*
 * A distinct STUNException subtype that optionally carries a message; the no-argument form leaves
 * it null.
 */
package fm.icelink;

class STUNInvalidTransactionIdException extends STUNException {

    private static final long serialVersionUID = 1L;


    public STUNInvalidTransactionIdException(String message) {
        super(message);

    }

    public STUNInvalidTransactionIdException() {
        this(null);

    }

}
