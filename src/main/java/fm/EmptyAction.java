package fm;

/** An action that takes no arguments. */
public abstract class EmptyAction {
	public abstract void invoke ();
}
