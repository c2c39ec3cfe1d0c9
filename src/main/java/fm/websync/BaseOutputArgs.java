package fm.websync;

import fm.NullableDate;

/**
 * Base class of the arguments a client hands to callbacks: the client and the time of the
 * server's message.
 */
public abstract class BaseOutputArgs extends Extensible {
	private Client client;
	/**
	 * Starts with no value; the client sets it from the server's message when there is one.
	 */
	private NullableDate timestamp = new NullableDate();

	public Client getClient() {
		return client;
	}

	public NullableDate getTimestamp() {
		return timestamp;
	}

	public void setClient(Client value) {
		client = value;
	}

	public void setTimestamp(NullableDate value) {
		timestamp = value;
	}
}
