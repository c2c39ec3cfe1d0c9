package fm;

/** An action that takes three arguments; the same delegate as {@link Action3}. */
public abstract class TripleAction<T1, T2, T3> extends Action3<T1, T2, T3> {
}
