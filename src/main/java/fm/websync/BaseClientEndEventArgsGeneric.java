package fm.websync;

/**
 * Represents common argument data made available through certain events.
 * 
 * @param <T> Type of common argument data.
 */
public abstract class BaseClientEndEventArgsGeneric<T> extends BaseClientEndEventArgs {
    /**
     * Protected so only subclasses create instances.
     */
    protected BaseClientEndEventArgsGeneric() { }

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
