package fm.icelink;

/** The outcome of comparing two values: the first sorts before, equal to, or after the second. */
public enum CompareResult {
	/**
	 * Comes first in ordering, as a negative compareTo result does.
	 */
	Negative,
	Equal,
	Positive
}
