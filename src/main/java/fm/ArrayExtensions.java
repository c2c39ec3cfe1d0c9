/*
 * Gives the length of arrays of several element types through one method name, one overload per
 * type; a null array throws NullPointerException.
 */
package fm;

/** Array helpers. */
public class ArrayExtensions {
	public static <T> int getLength (T[] array) {
		return array.length;
	}

	public static int getLength (byte[] array) {
		return array.length;
	}

	public static int getLength (boolean[] array) {
		return array.length;
	}

	public static int getLength (short[] array) {
		return array.length;
	}

	public static int getLength (int[] array) {
		return array.length;
	}

	public static int getLength (float[] array) {
		return array.length;
	}
}
