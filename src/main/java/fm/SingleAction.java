package fm;

/** An action that takes one argument. */
public abstract class SingleAction<T> {
	/**
	 * Subclasses supply the body that runs with the one argument.
	 */
	public abstract void invoke (T p);
}
