package fm;

/** Parsing helpers. */
public class ParseAssistant {
	/** Parses a decimal int; on failure returns false and leaves the holder alone. */
	public static boolean tryParseIntegerValue (String s, IntegerHolder result) {
		try {
			result.setValue (Integer.parseInt (s.trim ()));
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	/** Parses a decimal long; throws NumberFormatException when the text is not one. */
	public static long parseLongValue (String s) {
		return Long.parseLong (s.trim ());
	}

	/** Parses a GUID; throws IllegalArgumentException when the text is not one. */
	public static Guid parseGuidValue (String s) {
		return new Guid (s);
	}
}
