package fm.websync;

import fm.NullableGuid;
import fm.SingleAction;

/**
 * Represents arguments made available through connection events.
 */
public class ConnectArgs extends BaseInputArgs {
    /**
     * Each new instance starts with Intelligent retry and the built-in doubling backoff. This
     * instance is passed twice to the callback.
     */
    public ConnectArgs() {
    	this.setRetryMode(ConnectRetryMode.Intelligent);
    	// Field initializers have already run at this point, so the 500 start value is set before
    	// the callback is created.
    	this.setRetryBackoff(new DefaultRetryBackoffCallback(this, this));    
    }
    
    /**
     * Only the first backoff step reads this; nothing in this class changes it.
     */
    private int _defaultRetryBackoffTimeout = 500;
    
    private boolean _isReconnect;
    /**
     * Start as empty NullableGuid values, not null.
     */
    private NullableGuid _lastClientId = new NullableGuid();
    private NullableGuid _lastSessionId = new NullableGuid();
    
    private SingleAction<ConnectCompleteArgs> _onComplete;
    private SingleAction<ConnectFailureArgs> _onFailure;
    private SingleAction<StateRestoredArgs> _onStateRestored;
    private SingleAction<StreamFailureArgs> _onStreamFailure;
    private SingleAction<ConnectSuccessArgs> _onSuccess;
    
    /**
     * Replacing this through setRetryBackoff drops the doubling schedule; null is stored as given.
     */
    private RetryBackoffCallback _retryBackoff;
    
    private ConnectRetryMode _retryMode;
    
    /**
     * Index 0 gives 500. Each later step doubles lastTimeout, so feeding results back gives 500,
     * 1000, 2000, 4000. Nothing caps it: index 22 gives 2,097,152,000, and index 23 exceeds int
     * range and wraps negative.
     */
    final int defaultRetryBackoff(BackoffArgs args) {
    	return args.getIndex() == 0 ? this._defaultRetryBackoffTimeout : (args.getLastTimeout() * 2);
    }

    /** Gets a value indicating whether the corresponding connection operation is reconnecting. */
    boolean getIsReconnect() {
    	return this._isReconnect;
    }

    /** Gets the ClientId that is requested to be used by the client. */
    NullableGuid getLastClientId() {
    	return this._lastClientId;
    }
    
    /** Gets the last known SessionId when the connection was lost. */
    NullableGuid getLastSessionId() {
    	return this._lastSessionId;
    }
    
    /** Gets an action that is run after the corresponding connection operation is complete. */
    public SingleAction<ConnectCompleteArgs> getOnComplete() {
    	return this._onComplete;
    }

    /** Gets an action that is run if the corresponding connection operation fails. */
    public SingleAction<ConnectFailureArgs> getOnFailure() {
    	return this._onFailure;
    }

    /** Gets an action that is run after connection state is restored. */
    public SingleAction<StateRestoredArgs> getOnStateRestored() {
    	return this._onStateRestored;
    }
    
    /** Gets an action that is run after a failure in an underlying stream occurs. */
    public SingleAction<StreamFailureArgs> getOnStreamFailure() {
    	return this._onStreamFailure;
    }

    /** Gets an action that is run after the corresponding connection operation succeeds. */
    public SingleAction<ConnectSuccessArgs> getOnSuccess() {
    	return this._onSuccess;
    }

    /** Gets the callback that is used to calculate retry backoffs. */
    public RetryBackoffCallback getRetryBackoff() {
    	return this._retryBackoff;
    }
    
    /**
     * Intelligent unless changed through setRetryMode.
     */
    public ConnectRetryMode getRetryMode() {
        return this._retryMode;
    }

    /**
     * Package-private setters: only code in this package marks a reconnect or supplies the
     * previous client and session ids.
     */
    void setIsReconnect(boolean value) {
    	this._isReconnect = value;
    }
    
    void setLastClientId(NullableGuid value) {
    	this._lastClientId = value;
    }
    
	void setLastSessionId(NullableGuid value) {
    	this._lastSessionId = value;
	}

	/** Sets an action that is run after the corresponding connection operation is complete. */
    public void setOnComplete(SingleAction<ConnectCompleteArgs> value) {
    	this._onComplete = value;
    }
    
    /** Sets an action that is run if the corresponding connection operation fails. */
    public void setOnFailure(SingleAction<ConnectFailureArgs> value) {
    	this._onFailure = value;
    }

    /** Sets an action that is run after connection state is restored. */
    public void setOnStateRestored(SingleAction<StateRestoredArgs> value) {
    	this._onStateRestored = value;
    }
    
    /** Sets an action that is run after a failure in an underlying stream occurs. */
    public void setOnStreamFailure(SingleAction<StreamFailureArgs> value) {
    	this._onStreamFailure = value;
    }
    
    /** Sets an action that is run after the corresponding connection operation succeeds. */
    public void setOnSuccess(SingleAction<ConnectSuccessArgs> value) {
    	this._onSuccess = value;
    }
    
    /** Sets the callback that is used to calculate retry backoffs. */
    public void setRetryBackoff(RetryBackoffCallback value) {
    	this._retryBackoff = value;
    }
    
    public void setRetryMode(ConnectRetryMode value) {
    	this._retryMode = value;
    }
}
