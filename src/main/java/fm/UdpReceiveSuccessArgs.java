/*
 * Plain holder for one received datagram's data, where it came from and the caller's state; each
 * setter overwrites a field and each getter returns it, with no checks or copies.
 */
package fm;

/** The result of a receive on a {@link UdpSocket} that got a datagram. */
public class UdpReceiveSuccessArgs extends Dynamic {
	private Object state;
	private UdpSocket socket;
	/**
	 * The array is kept by reference, so changing it after setBuffer also changes what getBuffer
	 * returns.
	 */
	private byte[] buffer;
	private String remoteIPAddress;
	private int remotePort;
	/**
	 * Starts at 0 until setDiscardedPacketCount is called; nothing here checks it against other
	 * fields.
	 */
	private int discardedPacketCount;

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

	public String getRemoteIPAddress () {
		return remoteIPAddress;
	}

	public void setRemoteIPAddress (String value) {
		remoteIPAddress = value;
	}

	public int getRemotePort () {
		return remotePort;
	}

	public void setRemotePort (int value) {
		remotePort = value;
	}

	public int getDiscardedPacketCount () {
		return discardedPacketCount;
	}

	public void setDiscardedPacketCount (int value) {
		discardedPacketCount = value;
	}
}
