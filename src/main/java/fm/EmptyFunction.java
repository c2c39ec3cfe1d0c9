package fm;

/** A function that takes no arguments and returns a value. */
public abstract class EmptyFunction<R> {
	public abstract R invoke ();
}
