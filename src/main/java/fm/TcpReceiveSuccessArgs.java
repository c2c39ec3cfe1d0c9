package fm;

/** The result of a receive on a {@link TcpSocket} that got data. */
public class TcpReceiveSuccessArgs extends Dynamic {
	private Object state;
	private TcpSocket socket;
	/**
	 * Holds 1 to 65536 bytes, just those that one read returned.
	 */
	private byte[] buffer;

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

	public byte[] getBuffer () {
		return buffer;
	}

	public void setBuffer (byte[] value) {
		buffer = value;
	}
}
