package fm;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** A text encoding. */
public class Encoding {
	private static final Encoding utf8 = new Encoding (StandardCharsets.UTF_8);

	private final Charset charset;

	private Encoding (Charset charset) {
		this.charset = charset;
	}

	public static Encoding getUTF8 () {
		return utf8;
	}

	public byte[] getBytes (String s) {
		return s.getBytes (charset);
	}

	public String getString (byte[] bytes, int index, int count) {
		return new String (bytes, index, count, charset);
	}
}
