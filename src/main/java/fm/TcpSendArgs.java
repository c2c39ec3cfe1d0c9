/*
 * Describes one asynchronous TCP send: the bytes to write, a caller state object, an optional
 * timeout, and completion, failure and success callbacks. The constructors require a non-null
 * buffer.
 */
package fm;

public class TcpSendArgs extends Dynamic {
	
	private byte[] buffer;
	
	private SingleAction<TcpSendCompleteArgs> onComplete;
	
	private SingleAction<TcpSendFailureArgs> onFailure;
	
	private SingleAction<TcpSendSuccessArgs> onSuccess;
	
	private Object state;
	
	private int timeout;

	public byte[] getBuffer() {			
		return (buffer);
	}

	public SingleAction<TcpSendCompleteArgs> getOnComplete() {			
		return (onComplete);
	}

	public SingleAction<TcpSendFailureArgs> getOnFailure() {			
		return (onFailure);
	}

	public SingleAction<TcpSendSuccessArgs> getOnSuccess() {			
		return (onSuccess);
	}

	public Object getState() {			
		return (state);
	}

	public int getTimeout() {			
		return (timeout);
	}
	
	public boolean getWillTimeout() {			
		return (this.getTimeout() > 0);
	}
	
	public void setBuffer(byte[] value) {			
		// The array is kept by reference, so later changes the caller makes to it are visible
		// here.
		buffer = value;
	}

	public void setOnComplete(SingleAction<TcpSendCompleteArgs> value) {			
		onComplete = value;
	}			

	public void setOnFailure(SingleAction<TcpSendFailureArgs> value) {			
		onFailure = value;
	}

	public void setOnSuccess(SingleAction<TcpSendSuccessArgs> value) {			
		onSuccess = value;
	}		

	public void setState(Object value) {			
		state = value;
	}

	public void setTimeout(int value) {			
		timeout = value;
	}
	
	public TcpSendArgs(byte[] buffer, Object state, int timeout) throws Exception
	{
		// Null is rejected before any field is set, so a failed construction hands no partly
		// filled object to the caller.
		if (buffer == null) throw new Exception("buffer cannot be null.");
		setBuffer(buffer);
		setState(state);
		setTimeout(timeout);
	}
	
	public TcpSendArgs(byte[] buffer, Object state) throws Exception
	{
		// A timeout of 0 makes getWillTimeout false.
		this(buffer, state, 0);
	}
}
