package fm;

/** The result of an accept on a {@link TcpSocket} that finished, either way. */
public class TcpAcceptCompleteArgs extends Dynamic {
	/**
	 * The state given to acceptAsync, passed back unchanged.
	 */
	private Object state;
	/**
	 * The listening socket the accept ran on, not the accepted connection.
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
