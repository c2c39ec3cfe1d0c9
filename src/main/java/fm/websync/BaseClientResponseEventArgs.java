package fm.websync;

/**
 * Base class of the arguments of the hooks run when the reply to an operation arrives: the reply,
 * or the exception if the operation failed.
 */
public abstract class BaseClientResponseEventArgs extends BaseClientRequestEventArgs {
	/**
	 * Null when the operation succeeded. The response can still be set on failure, when the server
	 * answered with an error.
	 */
	private Exception exception;
	private Message response;

	public Exception getException() {
		return exception;
	}

	public Message getResponse() {
		return response;
	}

	public void setException(Exception value) {
		exception = value;
	}

	public void setResponse(Message value) {
		response = value;
	}
}
