package fm.icelink.webrtc;

/** An RTP packet built by FecProducer: a media packet or an FEC packet, wrapped in RED. */
public class FecRedPacket {
	private byte[] _data;
	private int _length;

	/**
	 * FecProducer always passes data.length.
	 */
	FecRedPacket (byte[] data, int length) {
		_data = data;
		_length = length;
	}

	public byte[] getData () { return _data; }
	public int getLength () { return _length; }
}
