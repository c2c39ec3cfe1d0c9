package fm;

/** An action that takes two arguments; the same delegate as {@link DoubleAction}. */
public abstract class Action2<T1, T2> extends DoubleAction<T1, T2> {
}
