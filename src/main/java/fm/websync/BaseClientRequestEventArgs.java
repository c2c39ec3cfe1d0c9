package fm.websync;

/**
 * Base class of the arguments of the hooks a client runs around each operation: the client.
 */
public abstract class BaseClientRequestEventArgs extends Extensible {
	/**
	 * Set by the client before it runs the hook; null until then.
	 */
	private Client client;

	public Client getClient() {
		return client;
	}

	public void setClient(Client value) {
		client = value;
	}
}
