package fm.icelink.webrtc;

/** A media RTP packet that FecReceiver hands on, as received or as rebuilt from FEC. */
public class FecRawPacket {
	private byte[] _data;
	private int _length;

	/**
	 * FecReceiver always passes data.length.
	 */
	FecRawPacket (byte[] data, int length) {
		_data = data;
		_length = length;
	}

	public byte[] getData () { return _data; }
	public int getLength () { return _length; }
}
