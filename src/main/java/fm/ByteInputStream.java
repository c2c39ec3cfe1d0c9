/*
 * Reads bytes in order from an in-memory array, keeping a read position that mark and reset can
 * save and restore. The length-taking read and skip stop at the array's end instead of failing,
 * and they return how many bytes they actually used.
 */
package fm;

public class ByteInputStream {
	private int position = 0;
	private int markedPosition = 0;
	private byte[] buffer;

	public ByteInputStream (byte[] buffer, int offset) {
		this.buffer = buffer;
		position = offset;
		markedPosition = offset;
	}

	public ByteInputStream (byte[] buffer) {
		this (buffer, 0);
	}

	public int getAvailable () {
		return ArrayExtensions.getLength (buffer) - position;
	}

	public void mark () {
		markedPosition = position;
	}

	public int read (byte[] array, int index, int count) {
		// Asks for more than remains are cut down to what is left: with 10 bytes and position 7,
		// asking for 5 copies 3 and returns 3.
		if (count >= getAvailable ()) {
			count = getAvailable ();
		}
		BitAssistant.copy (buffer, position, array, index, count);
		position += count;
		return count;
	}

	public int read () {
		int b;

		if (getAvailable () >= 1) {
			b = buffer [position++];
			// Java bytes are signed, so -1 becomes 255 here; results stay in 0..255, which leaves
			// -1 free to mean there is no more data.
			if (b < 0) {
				b += 256;
			}
		} else {
			b = -1;
		}
		return b;
	}

	public void reset () {
		position = markedPosition;
	}

	public int skip (int count) {
		// Capped at the array length, so skipping past the end stops there and returns only the
		// distance moved.
		int newPos = MathAssistant.min (ArrayExtensions.getLength (buffer), position + count);
		int diff = newPos - position;
		position = newPos;
		return diff;
	}
}
