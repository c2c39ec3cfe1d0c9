/*
 * Holds a sent datagram's state, socket, bytes and destination; it has the same fields as the
 * complete args and no exception, so it carries no failure detail.
 */
package fm;

/** The result of a send on a {@link UdpSocket} that went out. */
public class UdpSendSuccessArgs extends Dynamic {
	private Object state;
	private UdpSocket socket;
	/**
	 * setBuffer stores this by reference, not as a copy.
	 */
	private byte[] buffer;
	private String ipAddress;
	private int port;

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

	public byte[] getBuffer () {
		return buffer;
	}

	public void setBuffer (byte[] value) {
		buffer = value;
	}

	public String getIPAddress () {
		return ipAddress;
	}

	public void setIPAddress (String value) {
		ipAddress = value;
	}

	public int getPort () {
		return port;
	}

	public void setPort (int value) {
		port = value;
	}
}
