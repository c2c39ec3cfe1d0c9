package fm.websync;

/**
 * Represents common argument data made available through client response events.
 * 
 * @param <T> Type of common argument data.
 */
public abstract class BaseClientResponseEventArgsGeneric<T> extends BaseClientResponseEventArgs {
    /**
     * Protected so only subclasses create instances.
     */
    protected BaseClientResponseEventArgsGeneric() { }

    /**
     * Null until setMethodArgs is called; stored and returned by reference.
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
