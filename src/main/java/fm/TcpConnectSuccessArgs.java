package fm;

/** The result of a connect of a {@link TcpSocket} that succeeded. */
public class TcpConnectSuccessArgs extends Dynamic {
	private Object state;
	/**
	 * The socket that connected, ready for send and receiveAsync.
	 */
	private TcpSocket socket;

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
}
