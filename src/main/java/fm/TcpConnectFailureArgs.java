package fm;

/** The result of a connect of a {@link TcpSocket} that failed or timed out. */
public class TcpConnectFailureArgs extends Dynamic {
	private Object state;
	private TcpSocket socket;
	private Exception exception;
	/**
	 * True only when the connect ran past its timeout; refused or unreachable connects leave it
	 * false.
	 */
	private boolean timedOut;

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

	public boolean getTimedOut () {
		return timedOut;
	}

	public void setTimedOut (boolean value) {
		timedOut = value;
	}
}
