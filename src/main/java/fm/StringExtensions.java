package fm;

import java.util.ArrayList;

/** String helpers with the semantics of their .NET counterparts (C#-style substring, split and format). */
public class StringExtensions {
	public static String empty = "";

	/** Joins the parts; a null part counts as empty. */
	public static String concat (String... parts) {
		StringBuilder sb = new StringBuilder ();
		for (String part : parts) {
			if (part != null) {
				sb.append (part);
			}
		}
		return sb.toString ();
	}

	/**
	 * Replaces each {n} placeholder with the n-th argument ("null" for a null one); "{{" and "}}"
	 * stand for single braces. A placeholder past the last argument throws IllegalArgumentException.
	 */
	public static String format (String format, Object... args) {
		StringBuilder sb = new StringBuilder ();
		int length = format.length ();
		for (int i = 0; i < length; i++) {
			char c = format.charAt (i);
			// A doubled brace is an escape and both characters are consumed, so "{{0}}" yields the
			// literal "{0}".
			if ((c == '{' || c == '}') && i + 1 < length && format.charAt (i + 1) == c) {
				sb.append (c);
				i++;
			} else if (c == '{') {
				int end = format.indexOf ('}', i);
				if (end < 0) {
					throw new IllegalArgumentException ("Unclosed placeholder in format: " + format);
				}
				// Spaces inside the braces are trimmed, so "{ 1 }" works; any other text throws
				// NumberFormatException.
				int index = Integer.parseInt (format.substring (i + 1, end).trim ());
				if (args == null || index >= args.length) {
					throw new IllegalArgumentException ("No argument for placeholder {" + index + "}.");
				}
				sb.append (String.valueOf (args[index]));
				// Jump to the closing brace; the loop increment then moves past it.
				i = end;
			} else {
				// A lone '}' lands here and is copied as is.
				sb.append (c);
			}
		}
		return sb.toString ();
	}

	public static int getLength (String s) {
		return s.length ();
	}

	public static boolean isNullOrEmpty (String s) {
		return s == null || s.length () == 0;
	}

	public static int indexOf (String s, String value) {
		return s.indexOf (value);
	}

	public static String join (String separator, String[] values) {
		StringBuilder sb = new StringBuilder ();
		for (int i = 0; i < values.length; i++) {
			// A separator goes before every part but the first, even a null part: {"a", null} with
			// "," gives "a,".
			if (i > 0) {
				sb.append (separator);
			}
			if (values[i] != null) {
				sb.append (values[i]);
			}
		}
		return sb.toString ();
	}

	/**
	 * Splits at each of the separators, keeping empty parts, so "a,,b" gives three parts. An empty
	 * separator list splits at white space.
	 */
	public static String[] split (String s, char[] separators) {
		ArrayList<String> parts = new ArrayList<String> ();
		int start = 0;
		// Adjacent separators give an empty part between them, and a trailing one gives an empty
		// last part.
		for (int i = 0; i < s.length (); i++) {
			if (isSeparator (s.charAt (i), separators)) {
				parts.add (s.substring (start, i));
				start = i + 1;
			}
		}
		// The tail after the last separator is always added, so an empty s yields one empty
		// string.
		parts.add (s.substring (start));
		return parts.toArray (new String[0]);
	}

	private static boolean isSeparator (char c, char[] separators) {
		// Null counts as an empty list too.
		if (separators == null || separators.length == 0) {
			return Character.isWhitespace (c);
		}
		for (char separator : separators) {
			if (c == separator) {
				return true;
			}
		}
		return false;
	}

	/** Takes length characters from startIndex (a length, not an end index). */
	public static String substring (String s, int startIndex, int length) {
		// Example: ("hello", 1, 3) gives "ell"; throws when startIndex + length passes the end.
		return s.substring (startIndex, startIndex + length);
	}

	/** Null stays null. */
	public static String toLower (String s) {
		// Locale.ROOT keeps the result independent of the default locale, such as the Turkish
		// dotted and dotless i.
		return s == null ? null : s.toLowerCase (java.util.Locale.ROOT);
	}

	/** Null stays null. */
	public static String toUpper (String s) {
		return s == null ? null : s.toUpperCase (java.util.Locale.ROOT);
	}

	/** Removes every trailing character that is one of trimChars. */
	public static String trimEnd (String s, char[] trimChars) {
		int end = s.length ();
		// Uses isSeparator, so null or empty trimChars trims white space.
		while (end > 0 && isSeparator (s.charAt (end - 1), trimChars)) {
			end--;
		}
		return s.substring (0, end);
	}
}
