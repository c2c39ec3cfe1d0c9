/*
 * A distinct STUNException subtype that can be caught on its own; both constructors reach
 * super(message).
 */
package fm.icelink;

class STUNInvalidMessageIntegrityException extends STUNException {

    /**
     * Pins the version of the serialized form.
     */
    private static final long serialVersionUID = 1L;


    public STUNInvalidMessageIntegrityException(String message) {
        super(message);

    }

    public STUNInvalidMessageIntegrityException() {
        this(null);

    }

}
