package fm;

/** Long helpers. */
public class LongExtensions {
	/** The decimal form of the value. */
	public static String toString (Long value) {
		return String.valueOf (value);
	}
}
