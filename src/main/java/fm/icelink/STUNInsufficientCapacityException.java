/*
 * A distinct STUNException subtype; the no-argument constructor delegates with a null message.
 */
package fm.icelink;

class STUNInsufficientCapacityException extends STUNException {

    /**
     * Fixed so that serialized instances stay compatible.
     */
    private static final long serialVersionUID = 1L;


    public STUNInsufficientCapacityException(String message) {
        super(message);

    }

    public STUNInsufficientCapacityException() {
        this(null);

    }

}
