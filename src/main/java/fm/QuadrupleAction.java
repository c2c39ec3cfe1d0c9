package fm;

/** An action that takes four arguments; the same delegate as {@link Action4}. */
public abstract class QuadrupleAction<T1, T2, T3, T4> extends Action4<T1, T2, T3, T4> {
}
