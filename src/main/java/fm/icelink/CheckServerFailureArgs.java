/*
 * Carries the same server address, relay credentials and timeout fields as CheckServerArgs, plus
 * an exception, all as plain mutable fields. It has no address-family flag and no callbacks.
 */
package fm.icelink;

/** Passed to the server check failure callback. */
public class CheckServerFailureArgs extends fm.Dynamic {
	private String _serverIPAddress;
	private int _serverPort;
	private String _relayUsername;
	private String _relayPassword;
	private String _relayRealm;
	private int _timeout;
	/**
	 * Null until it is set, like every reference field here; nothing in this class fills it.
	 */
	private Exception _exception;

	public String getServerIPAddress () { return _serverIPAddress; }
	public void setServerIPAddress (String value) { _serverIPAddress = value; }
	public int getServerPort () { return _serverPort; }
	public void setServerPort (int value) { _serverPort = value; }
	public String getRelayUsername () { return _relayUsername; }
	public void setRelayUsername (String value) { _relayUsername = value; }
	public String getRelayPassword () { return _relayPassword; }
	public void setRelayPassword (String value) { _relayPassword = value; }
	public String getRelayRealm () { return _relayRealm; }
	public void setRelayRealm (String value) { _relayRealm = value; }
	public int getTimeout () { return _timeout; }
	public void setTimeout (int value) { _timeout = value; }
	public Exception getException () { return _exception; }
	public void setException (Exception value) { _exception = value; }

	public CheckServerFailureArgs () {
	}
}
