package fm;

/** An action that takes two arguments. */
public abstract class DoubleAction<T1, T2> {
	public abstract void invoke (T1 p1, T2 p2);
}
