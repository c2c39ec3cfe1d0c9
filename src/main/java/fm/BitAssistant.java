/*
 * Copies, slices, fills and compares byte arrays, turns bytes into hex text and back, and packs or
 * unpacks integers of two, four or eight bytes. Every integer conversion goes through the private
 * read and write pair, which differ only in which end of the array holds the most significant
 * byte.
 */
package fm;

/**
 * Byte array helpers. Methods ending in Network use network (big-endian) byte order; the others
 * use little-endian order.
 */
public class BitAssistant {
	public static void copy (byte[] source, int sourceIndex, byte[] destination, int destinationIndex, int count) {
		System.arraycopy (source, sourceIndex, destination, destinationIndex, count);
	}

	/**
	 * Copies into a new array; a negative count throws NegativeArraySizeException, and a range
	 * past the end throws from System.arraycopy.
	 */
	public static byte[] subArray (byte[] array, int offset, int count) {
		byte[] result = new byte[count];
		System.arraycopy (array, offset, result, 0, count);
		return result;
	}

	public static byte[] subArray (byte[] array, int offset) {
		// Takes the rest of the array from offset; an offset equal to the length gives an empty
		// array.
		return subArray (array, offset, array.length - offset);
	}

	public static void set (byte[] array, int offset, int count, byte value) {
		for (int i = offset; i < offset + count; i++) {
			array[i] = value;
		}
	}

	public static boolean sequencesAreEqual (byte[] a, byte[] b) {
		return java.util.Arrays.equals (a, b);
	}

	/** Two lower-case hex digits per byte. */
	public static String getHexString (byte[] bytes) {
		return getHexString (bytes, 0, bytes.length);
	}

	/** The hex digits of count bytes from offset. */
	public static String getHexString (byte[] bytes, int offset, int count) {
		StringBuilder sb = new StringBuilder ();
		for (int i = offset; i < offset + count; i++) {
			// Shifting before masking drops the sign bits of a negative byte: 0xA5 (-91) gives 'a'
			// then '5'.
			sb.append (Character.forDigit ((bytes[i] >> 4) & 0xF, 16)).append (Character.forDigit (bytes[i] & 0xF, 16));
		}
		return sb.toString ();
	}

	/** Reads two hex digits per byte; throws NumberFormatException on other text. */
	public static byte[] getHexBytes (String hex) {
		if (hex.length () % 2 != 0) {
			throw new NumberFormatException ("Odd number of hex digits.");
		}
		byte[] bytes = new byte[hex.length () / 2];
		for (int i = 0; i < bytes.length; i++) {
			// Each pair is read in base 16, so "ff" gives 255 and the cast stores -1; upper-case
			// digits are read too.
			bytes[i] = (byte) Integer.parseInt (hex.substring (2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	private static long read (byte[] data, int index, int count, boolean network) {
		long value = 0;
		for (int i = 0; i < count; i++) {
			// Masking with 0xFF stops a negative byte from spreading ones into the high bits. The
			// byte taken first is always the most significant: for bytes 01 02, little-endian
			// reads index + 1 first, giving 0x0201 = 513.
			int b = data[index + (network ? i : count - 1 - i)] & 0xFF;
			value = (value << 8) | b;
		}
		return value;
	}

	private static byte[] write (long value, int count, boolean network) {
		byte[] bytes = new byte[count];
		for (int i = 0; i < count; i++) {
			// Byte i of the value holds bits 8i and up, and the cast keeps only eight of them, so
			// writing 0x12345678 into two network-order bytes gives 56 78.
			bytes[network ? count - 1 - i : i] = (byte) (value >>> (8 * i));
		}
		return bytes;
	}

	public static int toInteger (byte[] data, int index) {
		return (int) read (data, index, 4, false);
	}

	public static long toLong (byte[] data, int index) {
		return read (data, index, 8, false);
	}

	/** Two bytes, unsigned. */
	public static int toIntegerFromShort (byte[] data, int index) {
		// Only the low 16 bits are filled, so the result runs from 0 to 65535.
		return (int) read (data, index, 2, false);
	}

	/** Four bytes, unsigned. */
	public static long toLongFromInteger (byte[] data, int index) {
		return read (data, index, 4, false);
	}

	public static byte[] getIntegerBytes (int value) {
		return write (value, 4, false);
	}

	public static byte[] getIntegerBytesFromLong (long value) {
		return write (value, 4, false);
	}

	public static byte[] getLongBytes (long value) {
		return write (value, 8, false);
	}

	public static byte[] getShortBytesFromInteger (int value) {
		return write (value, 2, false);
	}

	public static boolean toBooleanNetwork (byte[] data, int index) {
		// Any non-zero byte counts as true.
		return data[index] != 0;
	}

	public static short toShortNetwork (byte[] data, int index) {
		// The cast turns the top bit into the sign: bytes FF FE give -2.
		return (short) read (data, index, 2, true);
	}

	public static int toIntegerNetwork (byte[] data, int index) {
		return (int) read (data, index, 4, true);
	}

	public static long toLongNetwork (byte[] data, int index) {
		return read (data, index, 8, true);
	}

	/** Two bytes, unsigned. */
	public static int toIntegerFromShortNetwork (byte[] data, int index) {
		return (int) read (data, index, 2, true);
	}

	/** Four bytes, unsigned. */
	public static long toLongFromIntegerNetwork (byte[] data, int index) {
		return read (data, index, 4, true);
	}

	public static byte[] getBooleanBytesNetwork (boolean value) {
		return new byte[] { (byte) (value ? 1 : 0) };
	}

	public static byte[] getIntegerBytesNetwork (int value) {
		return write (value, 4, true);
	}

	public static byte[] getIntegerBytesFromLongNetwork (long value) {
		return write (value, 4, true);
	}

	public static byte[] getLongBytesNetwork (long value) {
		return write (value, 8, true);
	}

	public static byte[] getShortBytesFromIntegerNetwork (int value) {
		return write (value, 2, true);
	}
}
