package fm;

/** The result of an accept on a listening {@link TcpSocket} that got a connection. */
public class TcpAcceptSuccessArgs extends Dynamic {
	private Object state;
	private TcpSocket socket;
	/**
	 * The new connection; socket holds the listener that produced it.
	 */
	private TcpSocket acceptSocket;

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

	public TcpSocket getAcceptSocket () {
		return acceptSocket;
	}

	public void setAcceptSocket (TcpSocket value) {
		acceptSocket = value;
	}
}
