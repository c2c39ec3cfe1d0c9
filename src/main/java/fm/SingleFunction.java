package fm;

/** A function that takes one argument and returns a value. */
public abstract class SingleFunction<T, R> {
	/**
	 * Subclasses supply the body; its result goes back to the caller.
	 */
	public abstract R invoke (T p);
}
