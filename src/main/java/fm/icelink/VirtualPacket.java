package fm.icelink;

/** A datagram on a VirtualNetwork: its payload and the address and port it was sent from. */
public class VirtualPacket {
	private byte[] _payload;
	private String _sourceIPAddress;
	private int _sourcePort;

	/**
	 * The array itself is stored and returned, so a change made by either side shows in the
	 * packet.
	 */
	public byte[] getPayload () {
		return _payload;
	}

	public void setPayload (byte[] value) {
		_payload = value;
	}

	public String getSourceIPAddress () {
		return _sourceIPAddress;
	}

	public void setSourceIPAddress (String value) {
		_sourceIPAddress = value;
	}

	public int getSourcePort () {
		return _sourcePort;
	}

	public void setSourcePort (int value) {
		_sourcePort = value;
	}
}
