package fm.icelink;

/** Carries the reason creating an offer or answer failed. */
class ICECreateFailureArgs extends fm.Dynamic {
	private Exception _exception;

	public Exception getException () { return _exception; }
	public void setException (Exception value) { _exception = value; }

	/**
	 * The exception stays null until the creator sets it.
	 */
	public ICECreateFailureArgs () {
	}
}
