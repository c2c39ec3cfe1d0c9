package fm;

import java.util.regex.Pattern;

/** Splits strings at a separator string. */
public class Splitter {
	/** Splits at each occurrence of separator, keeping empty parts (also trailing ones). */
	public static String[] split (String s, String separator) {
		// Quoting makes the separator literal, so "." or "|" match themselves; limit -1 keeps
		// trailing empties, so "a,b," gives three parts.
		return s.split (Pattern.quote (separator), -1);
	}
}
