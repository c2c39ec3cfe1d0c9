package fm;

/** The result of a receive on a {@link TcpSocket} that failed. */
public class TcpReceiveFailureArgs extends Dynamic {
	private Object state;
	private TcpSocket socket;
	/**
	 * Includes the end of the stream, which also closes the socket, and read timeouts.
	 */
	private Exception exception;

	public Object getState () {
		return state;
	}

	public void setState (Object value) {
		state = value;
	}

	public TcpSocket getSocket () {
		return socket;
	}

	public void setSocket (TcpSocket value) {
		socket = value;
	}

	public Exception getException () {
		return exception;
	}

	public void setException (Exception value) {
		exception = value;
	}
}
