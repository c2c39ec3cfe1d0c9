/*
 * Carries the caller's state object and three optional callbacks, for completion, failure and
 * success, for one asynchronous TCP accept. The constructor sets only the state; the callbacks are
 * assigned through the setters.
 */
package fm;

public class TcpAcceptArgs extends Dynamic {

	private SingleAction<TcpAcceptCompleteArgs> onComplete;

	private SingleAction<TcpAcceptFailureArgs> onFailure;

	private SingleAction<TcpAcceptSuccessArgs> onSuccess;

	private Object state;

	public SingleAction<TcpAcceptCompleteArgs> getOnComplete() {
		return (onComplete);
	}

	public SingleAction<TcpAcceptFailureArgs> getOnFailure() {
		return (onFailure);
	}

	public SingleAction<TcpAcceptSuccessArgs> getOnSuccess() {
		return (onSuccess);
	}

	public Object getState() {
		return (state);
	}

	public void setOnComplete(SingleAction<TcpAcceptCompleteArgs> value) {
		onComplete = value;
	}

	public void setOnFailure(SingleAction<TcpAcceptFailureArgs> value) {
		onFailure = value;
	}

	public void setOnSuccess(SingleAction<TcpAcceptSuccessArgs> value) {
		onSuccess = value;
	}

	public void setState(Object value) {
		state = value;
	}

	public TcpAcceptArgs(Object state) {
		setState(state);
	}
}
