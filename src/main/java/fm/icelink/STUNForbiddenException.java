/*
 * A distinct STUNException subtype that callers can catch apart from its sibling subtypes.
 */
package fm.icelink;

class STUNForbiddenException extends STUNException {

    private static final long serialVersionUID = 1L;


    public STUNForbiddenException(String message) {
        super(message);

    }

    public STUNForbiddenException() {
        this(null);

    }

}
