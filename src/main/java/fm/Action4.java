package fm;

/** An action that takes four arguments. */
public abstract class Action4<T1, T2, T3, T4> {
	/**
	 * Subclasses supply the body; the arguments come in type-parameter order.
	 */
	public abstract void invoke (T1 p1, T2 p2, T3 p3, T4 p4);
}
