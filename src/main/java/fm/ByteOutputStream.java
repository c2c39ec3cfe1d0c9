package fm;

import java.io.ByteArrayOutputStream;

/** A growable byte sink, the counterpart of {@link ByteInputStream}. */
public class ByteOutputStream extends ByteArrayOutputStream {
	public void writeBuffer (byte[] buffer) {
		write (buffer, 0, buffer.length);
	}
}
