/*
 * Hashes UTF-8 text with SHA-1 and converts between bytes and Base64 through Convert, returning
 * null or false on bad input instead of throwing.
 */
package fm;

import java.security.MessageDigest;
import java.util.regex.Pattern;

public class Crypto {
	/**
	 * Matches only whole four-char groups with an optional last group padded by one or two '=', so
	 * malformed text never reaches Convert.fromBase64String.
	 */
	private static Pattern base64Pattern = Pattern.compile ("^(?:[A-Za-z0-9+/]{4})*" + "(?:[A-Za-z0-9+/]{2}==" + "|[A-Za-z0-9+/]{3}=)?$");

	public static byte[] sha1Hash (String data) {
		byte[] result = null;
		MessageDigest digester;

		try {
			digester = MessageDigest.getInstance ("SHA-1");
			digester.reset ();
			digester.update (Encoding.getUTF8 ().getBytes (data));
			// Any exception is swallowed, so the caller gets null back instead.
			result = digester.digest ();
		} catch (Exception ex) {
		}

		return result;
	}

	public static String base64Encode (byte[] data) {
		String s = null;
		if (data != null) {
			s = Convert.toBase64String (data);
		}
		return s;
	}

	public static byte[] base64Decode (String data) {
		byte[] result = null;

		if ((data != null) && base64Pattern.matcher (data).matches ()) {
			result = Convert.fromBase64String (data);
		}

		return result;
	}

	/**
	 * Returns false and leaves result untouched when data is null; an exception clears result to
	 * null.
	 */
	public static Boolean tryBase64Encode (byte[] data, Holder<String> result) {
		Boolean r = false;

		try {
			String s = base64Encode (data);
			if (s == null) {
			} else {
				result.setValue (s);
				r = true;
			}
		} catch (Exception ex) {
			result.setValue (null);
		}

		return r;
	}

	/**
	 * Returns false and leaves result untouched when data is null or fails base64Pattern; an
	 * exception clears result to null.
	 */
	public static Boolean tryBase64Decode (String data, Holder<byte[]> result) {
		Boolean r = false;

		try {
			byte[] b = base64Decode (data);
			if (b == null) {
			} else {
				result.setValue (b);
				r = true;
			}
		} catch (Exception ex) {
			result.setValue (null);
		}

		return r;
	}
}
