package fm.websync;

import fm.NullableInteger;
import fm.Serializable;

/**
 * Represents base Advice data and serves as a base class for Advice.
 * 
 * @see Advice
 */
public class BaseAdvice extends Serializable {
	private String[] hosts;
    /**
     * Interval and reconnect start as empty nullable wrappers rather than null; hosts starts null
     * until setHosts is called.
     */
    private NullableInteger interval = new NullableInteger();
    private NullableReconnect reconnect = new NullableReconnect();
    
    /** Transforms JSON to an object BaseAdvice. */
    public static BaseAdvice fromJson(String text) throws Exception {
        return BayeuxCodec.deserializeBaseAdvice(text);
    }
	
    /** Gets the hosts to which a client should connect. */ 
	public String[] getHosts() {
		// Returns the stored array itself, so changing its elements does not mark the object
		// dirty.
		return this.hosts;
	}
	
    /** Gets the interval by which a client should wait until attempting to reconnect. */ 
	public NullableInteger getInterval() {
		return this.interval;
	}

    /** Gets the reconnect advice. */
	public NullableReconnect getReconnect() {
		return this.reconnect;
	}

    /** Sets the hosts to which a client should connect. */ 
	public void setHosts(String[] value) {
		this.hosts = value;
		// Every setter marks the object dirty, even when the new value equals the old one.
		super.setIsDirty(true);
	}

    /** Sets the interval by which a client should wait until attempting to reconnect. */ 
	public void setInterval(NullableInteger value) {
		this.interval = value;
		super.setIsDirty(true);
	}

	/**
	 * Sets the reconnect advice and marks the object dirty.
	 */
	public void setReconnect(NullableReconnect value) {
		this.reconnect = value;
		super.setIsDirty(true);
	}
    
    /** Transforms an object BaseAdvice into JSON. */
    public String toJson() {
        return BaseAdvice.toJson(this);
    }

    /** Transforms an object BaseAdvice into JSON. */
    public static String toJson(BaseAdvice advice) {
        return BayeuxCodec.serializeBaseAdvice(advice);
    }
}
