package fm.websync;

/**
 * Represents common publisher request event data.
 * 
 * @param <T> Type of publish data.
 */
public abstract class BasePublisherRequestEventArgsGeneric<T> extends BasePublisherRequestEventArgs {
    protected BasePublisherRequestEventArgsGeneric() { }

    /**
     * Null until setRequests is called; the array is kept by reference, not copied.
     */
    private T[] requests;
    
    /** Gets an array of data to publish to the server or managed clients. */
    public T[] getRequests() {
    	return this.requests;
    }

    /** Sets an array of data to publish to the server or managed clients. */
    public void setRequests(T[] value) {
    	this.requests = value;
    }
}
