package fm.icelink;

/**
 * Thrown for a TURN response 437 Allocation Mismatch: the request does not fit the allocation of its 5-tuple (RFC 5766).
 */
class STUNAllocationMismatchException extends STUNException {
	private static final long serialVersionUID = 1L;

	public STUNAllocationMismatchException (String message) {
		super (message);
	}

	public STUNAllocationMismatchException () {
		// A null message, for callers with nothing to add.
		this (null);
	}
}
