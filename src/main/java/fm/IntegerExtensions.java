package fm;

/** Integer helpers. */
public class IntegerExtensions {
	/** The decimal form of the value. */
	public static String toString (Integer value) {
		return String.valueOf (value);
	}
}
