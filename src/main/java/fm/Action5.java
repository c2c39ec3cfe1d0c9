package fm;

/** An action that takes five arguments. */
public abstract class Action5<T1, T2, T3, T4, T5> {
	/**
	 * Subclasses write the body; arguments arrive in the order T1 to T5.
	 */
	public abstract void invoke (T1 p1, T2 p2, T3 p3, T4 p4, T5 p5);
}
