package fm;

/** Byte helpers. */
public class ByteExtensions {
	/** The decimal form of the value, from -128 to 127. */
	public static String toString (Byte value) {
		return String.valueOf (value);
	}
}
