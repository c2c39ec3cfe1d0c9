package fm.websync;

import fm.NullableBoolean;

/**
 * Base class of the arguments a caller gives to a client method.
 */
public abstract class BaseInputArgs extends Extensible {
	private String requestUrl;
	/**
	 * Starts with no value, so the client decides until a caller sets one.
	 */
	private NullableBoolean synchronous = new NullableBoolean();

	/** Gets the URL to send this request to instead of the client's own; null for the client's. */
	public String getRequestUrl() {
		return requestUrl;
	}

	/** Gets whether the request is sent synchronously; no value leaves it to the client. */
	public NullableBoolean getSynchronous() {
		return synchronous;
	}

	public void setRequestUrl(String value) {
		requestUrl = value;
	}

	public void setSynchronous(NullableBoolean value) {
		synchronous = value;
	}
}
