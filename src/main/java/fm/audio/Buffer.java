package fm.audio;

/**
 * A window of 16-bit PCM audio: a byte array, the index of the first byte and the byte length.
 */
public class Buffer {
	/**
	 * Kept as given, not copied. Index and length count bytes, two per sample.
	 */
	private final byte[] data;
	private final int index;
	private final int length;

	public Buffer(byte[] data, int index, int length) {
		this.data = data;
		this.index = index;
		this.length = length;
	}

	public byte[] getData() {
		return data;
	}

	public int getIndex() {
		return index;
	}

	public int getLength() {
		return length;
	}
}
