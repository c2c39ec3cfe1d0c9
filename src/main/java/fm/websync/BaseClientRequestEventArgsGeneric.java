package fm.websync;

/**
 * Request-event counterpart that carries method arguments of type T.
 */
public abstract class BaseClientRequestEventArgsGeneric<T> extends BaseClientRequestEventArgs {
    protected BaseClientRequestEventArgsGeneric() { }

    /**
     * Null until setMethodArgs assigns it.
     */
    private T methodArgs;
    
    /** Gets common argument data made available through certain events. */
    public T getMethodArgs() {
    	return this.methodArgs;
    }

    /** Sets common argument data made available through certain events. */
    public void setMethodArgs(T value) {
    	this.methodArgs = value;
    }
}
