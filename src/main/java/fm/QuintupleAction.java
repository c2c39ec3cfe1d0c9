package fm;

/** An action that takes five arguments; the same delegate as {@link Action5}. */
public abstract class QuintupleAction<T1, T2, T3, T4, T5> extends Action5<T1, T2, T3, T4, T5> {
}
