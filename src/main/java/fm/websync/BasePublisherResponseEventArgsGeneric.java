package fm.websync;

/**
 * Represents common publisher response event data.
 * 
 * @param <T> Type of publish data.
 */
public abstract class BasePublisherResponseEventArgsGeneric<T> extends BasePublisherResponseEventArgs {
    protected BasePublisherResponseEventArgsGeneric() { }

    /**
     * Both arrays are null until set and are kept by reference; requests and responses are set
     * independently, so their lengths need not match.
     */
    private T[] requests;
    private T[] responses;
    
    /** Gets an array of data that was published by the client. */
    public T[] getRequests() {
    	return this.requests;
    }

    /** Gets an array of data published to the server or managed clients. */
    public T[] getResponses() {
    	return this.responses;
    }

    /** Sets an array of data that was published by the client. */
    public void setRequests(T[] value) {
    	this.requests = value;
    }

    /** Sets an array of data published to the server or managed clients. */
    public void setResponses(T[] value) {
    	this.responses = value;
    }
}
