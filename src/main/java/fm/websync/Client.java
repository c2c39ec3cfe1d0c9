package fm.websync;

import fm.Dynamic;
import fm.Guid;

/**
 * The client of a server. Only what the argument classes read of it stands here so far: the
 * connection itself (connect, subscribe, publish...) is not written yet, so the client id stays
 * null.
 */
public class Client extends Dynamic {
	private Guid clientId;

	/** Gets the id the server gave this client. */
	public Guid getClientId() {
		return clientId;
	}
}
