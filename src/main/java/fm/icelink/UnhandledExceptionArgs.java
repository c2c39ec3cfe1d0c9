package fm.icelink;

/** Passed to unhandled-exception handlers; a handler sets handled to stop the exception from being thrown on. */
public class UnhandledExceptionArgs extends fm.Dynamic {
	private Exception _exception;
	/**
	 * False unless a handler sets it.
	 */
	private boolean _handled;

	public Exception getException () { return _exception; }
	public void setException (Exception value) { _exception = value; }
	public boolean getHandled () { return _handled; }
	public void setHandled (boolean value) { _handled = value; }

	public UnhandledExceptionArgs () {
	}
}
