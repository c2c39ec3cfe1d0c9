package fm;

/** The result of a receive on a {@link UdpSocket} that finished, either way. */
public class UdpReceiveCompleteArgs extends Dynamic {
	/**
	 * The state given with the receive, passed back unchanged.
	 */
	private Object state;
	/**
	 * The socket the receive ran on.
	 */
	private UdpSocket socket;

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
}
