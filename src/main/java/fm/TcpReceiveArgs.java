/*
 * Bundles a caller state object, a receive timeout, and completion, failure and success callbacks
 * for one asynchronous TCP receive.
 */
package fm;

public class TcpReceiveArgs extends Dynamic {
	
	private SingleAction<TcpReceiveCompleteArgs> onComplete;
	
	private SingleAction<TcpReceiveFailureArgs> onFailure;
	
	private SingleAction<TcpReceiveSuccessArgs> onSuccess;
	
	private Object state;
	
	/**
	 * Only whether this value exceeds zero is tested here.
	 */
	private int timeout;

	public SingleAction<TcpReceiveCompleteArgs> getOnComplete() {			
		return (onComplete);
	}

	public SingleAction<TcpReceiveFailureArgs> getOnFailure() {			
		return (onFailure);
	}

	public SingleAction<TcpReceiveSuccessArgs> getOnSuccess() {			
		return (onSuccess);
	}

	public Object getState() {			
		return (state);
	}

	public int getTimeout() 
	{			
		return (timeout);
	}
	
	public boolean getWillTimeout() {			
		// True only for a positive timeout; for example, 0 or -1 gives false.
		return (this.getTimeout() > 0);
	}

	public void setOnComplete(SingleAction<TcpReceiveCompleteArgs> value) {			
		onComplete = value;
	}			

	public void setOnFailure(SingleAction<TcpReceiveFailureArgs> value) {			
		onFailure = value;
	}

	public void setOnSuccess(SingleAction<TcpReceiveSuccessArgs> value) {			
		onSuccess = value;
	}		
	
	public void setState(Object value) {			
		state = value;
	}

	public void setTimeout(int value) {			
		timeout = value;
	}
	
	public TcpReceiveArgs(Object state, int timeout) {
		setState(state);
		setTimeout(timeout);
	}

	public TcpReceiveArgs(Object state) {
		// Uses timeout 0, for which getWillTimeout is false.
		this(state, 0);
	}			
}
