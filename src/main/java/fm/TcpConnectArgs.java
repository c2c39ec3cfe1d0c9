/*
 * Describes one asynchronous TCP connect: the target address and port, a caller state object, an
 * optional timeout, and completion, failure and success callbacks. Every value is a plain field
 * set through the constructors or setters, and none is validated.
 */
package fm;

public class TcpConnectArgs extends Dynamic {

	private String ipAddress;

	private SingleAction<TcpConnectCompleteArgs> onComplete;

	private SingleAction<TcpConnectFailureArgs> onFailure;

	private SingleAction<TcpConnectSuccessArgs> onSuccess;

	private int port;

	private Object state;

	private int timeout;

	public String getIPAddress() {
		return (ipAddress);
	}

	public SingleAction<TcpConnectCompleteArgs> getOnComplete() {
		return (onComplete);
	}

	public SingleAction<TcpConnectFailureArgs> getOnFailure() {
		return (onFailure);
	}

	public SingleAction<TcpConnectSuccessArgs> getOnSuccess() {
		return (onSuccess);
	}

	public int getPort() {
		return (port);
	}

	public Object getState() {
		return (state);
	}

	public int getTimeout() {
		return (timeout);
	}

	public boolean getWillTimeout() {
		// Any positive timeout makes this true; zero or a negative value makes it false.
		return (getTimeout() > 0);
	}

	public void setIPAddress(String value) {
		ipAddress = value;
	}

	public void setOnComplete(SingleAction<TcpConnectCompleteArgs> value) {
		onComplete = value;
	}

	public void setOnFailure(SingleAction<TcpConnectFailureArgs> value) {
		onFailure = value;
	}

	public void setOnSuccess(SingleAction<TcpConnectSuccessArgs> value) {
		onSuccess = value;
	}

	public void setPort(int value) {
		port = value;
	}

	public void setState(Object value) {
		state = value;
	}

	public void setTimeout(int value) {
		timeout = value;
	}

	public TcpConnectArgs(String ipAddress, int port, Object state, int timeout) {
		setIPAddress(ipAddress);
		setPort(port);
		setState(state);
		setTimeout(timeout);
	}

	public TcpConnectArgs(String ipAddress, int port, Object state) {
		// Defaults the timeout to 0, so getWillTimeout reports false.
		this(ipAddress, port, state, 0);
	}
}
