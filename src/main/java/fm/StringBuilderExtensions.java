/*
 * Appends a string and returns the same builder, so calls chain.
 */
package fm;

/** StringBuilder helpers. */
public class StringBuilderExtensions {
	public static StringBuilder append (StringBuilder builder, String value) {
		return builder.append (value);
	}
}
