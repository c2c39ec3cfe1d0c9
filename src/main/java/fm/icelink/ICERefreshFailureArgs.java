package fm.icelink;

/** Passed when refreshing a TURN allocation failed. */
class ICERefreshFailureArgs extends fm.Dynamic {
	/**
	 * The error that made the refresh fail; null until set.
	 */
	private Exception _exception;

	public Exception getException () { return _exception; }
	public void setException (Exception value) { _exception = value; }

	public ICERefreshFailureArgs () {
	}
}
