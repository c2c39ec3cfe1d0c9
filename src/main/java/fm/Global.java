/*
 * Casts source to type, returning null when Class.cast throws because source is not an instance; a
 * null source also gives null.
 */
package fm;

public class Global {
	public static <T> T tryCast (Object source, Class<T> type) {
		Object result = null;

		try {
			result = type.cast (source);
		} catch (Exception ex) {
			; // Do nothing
		}

		return (T) result;
	}
}
