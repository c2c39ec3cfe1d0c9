/*
 * Parses integers and converts between bytes and Base64 over the standard 64-character alphabet. A
 * static table maps each alphabet char back to its 6-bit index for decoding. Encoding packs each
 * group of three bytes into four chars, and decoding reverses it four chars at a time.
 */
package fm;

public class Convert {
	private static final char[] base64Alphabet = new String ("ABCDEFGHIJKLMNOPQRSTUVWXYZ" + "abcdefghijklmnopqrstuvwxyz" + "0123456789" + "+/").toCharArray ();
	/**
	 * Indexed by char code; chars outside the alphabet keep the default 0.
	 */
	private static int[] base64Decodes = new int[128];

	static {
		for (int i = 0; i < base64Alphabet.length; ++i) {
			base64Decodes [base64Alphabet [i]] = i;
		}
	}

	/* Integral conversions */

	public static int toInt32 (String text, int radix) {
		return Integer.valueOf (text, radix);
	}

	public static int toInt32 (char c) {
		return c;
	}

	/* Base 64 conversions */

	public static byte[] fromBase64String (String data) {
		byte[] result;
		int padding = 0;

		if (data.endsWith ("==")) {
			padding = 2;
		} else if (data.endsWith ("=")) {
			padding = 1;
		}

		// Three bytes per four chars, minus padding: 8 chars ending in one '=' give 6 - 1 = 5
		// bytes.
		result = new byte[((data.length () * 3) / 4) - padding];

		int p = 0;
		int x = 0;
		while (x < data.length ()) {
			int i0 = base64Decodes [data.charAt (x++)];
			int i1 = base64Decodes [data.charAt (x++)];

			result [p++] = (byte) ((i0 << 2 | i1 >> 4) & 255);
			// Stops once the expected length is reached, so the values of padding chars are never
			// written out.
			if (p >= result.length) {
				break;
			}

			int i2 = base64Decodes [data.charAt (x++)];
			result [p++] = (byte) ((i1 << 4 | i2 >> 2) & 255);
			if (p >= result.length) {
				break;
			}

			int i3 = base64Decodes [data.charAt (x++)];
			result [p++] = (byte) ((i2 << 6 | i3) & 255);
		}

		return result;
	}

	public static String toBase64String (byte[] bytes) {
		int length = bytes.length;
		// Each started group of three bytes yields four chars, so 4 bytes give 8 chars.
		char[] result = new char[((length + 2) / 3) * 4];

		int p = 0;
		int q = 0;
		int b0;
		int b1;
		int b2;

		while (p < length) {
			b0 = bytes [p++];
			if (p < length) {
				b1 = bytes [p++];
			} else {
				b1 = 0;
			}
			if (p < length) {
				b2 = bytes [p++];
			} else {
				b2 = 0;
			}

			result [q++] = base64Alphabet [(b0 >> 2) & 63];
			// Masking with 255 treats the signed byte as unsigned before the right shift, so sign
			// bits don't leak into the index.
			result [q++] = base64Alphabet [((b0 << 4) | ((b1 & 255) >> 4)) & 63];
			result [q++] = base64Alphabet [((b1 << 2) | ((b2 & 255) >> 6)) & 63];
			result [q++] = base64Alphabet [(b2 & 63)];
		}

		// Case 1 falls through into case 2: one leftover byte turns the last two chars into '=',
		// two leftover bytes turn only the last.
		switch (length % 3) {
			case 1:
				result [--q] = '=';
			case 2:
				result [--q] = '=';
		}

		return new String (result);
	}
}
