package fm;

/** The result of a receive on a {@link UdpSocket} that failed. */
public class UdpReceiveFailureArgs extends Dynamic {
	private Object state;
	private UdpSocket socket;
	/**
	 * The error that ended the receive; match it to its request through state.
	 */
	private Exception exception;

	public Object getState () {
		return state;
	}

	public void setState (Object value) {
		state = value;
	}

	public UdpSocket getSocket () {
		return socket;
	}

	public void setSocket (UdpSocket value) {
		socket = value;
	}

	public Exception getException () {
		return exception;
	}

	public void setException (Exception value) {
		exception = value;
	}
}
