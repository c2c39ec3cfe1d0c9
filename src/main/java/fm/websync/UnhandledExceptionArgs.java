package fm.websync;

import fm.Dynamic;

/**
 * Arguments of a client's unhandled-exception handlers: an exception thrown by a callback. A handler
 * sets handled to keep it from being thrown on.
 */
public class UnhandledExceptionArgs extends Dynamic {
	private Exception exception;
	/**
	 * False by default, so an exception is thrown on unless a handler sets it.
	 */
	private boolean handled;

	public Exception getException() {
		return exception;
	}

	public boolean getHandled() {
		return handled;
	}

	public void setException(Exception value) {
		exception = value;
	}

	public void setHandled(boolean value) {
		handled = value;
	}
}
