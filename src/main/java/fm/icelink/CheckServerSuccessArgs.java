/*
 * Holds the server address and port, the relay username, password and realm, a timeout, and the
 * public address and port as plain get/set pairs. The setters do no checks. Each String starts
 * null and each int starts 0 until its setter runs.
 */
package fm.icelink;

/** Passed to the server check success callback with the public address the server saw. */
public class CheckServerSuccessArgs extends fm.Dynamic {
	private String _serverIPAddress;
	private int _serverPort;
	private String _relayUsername;
	private String _relayPassword;
	private String _relayRealm;
	private int _timeout;
	/**
	 * An address is stored exactly as given, so an empty or malformed value is kept unchanged;
	 * reading a field before it is set returns null or 0.
	 */
	private String _publicIPAddress;
	private int _publicPort;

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
	public String getPublicIPAddress () { return _publicIPAddress; }
	public void setPublicIPAddress (String value) { _publicIPAddress = value; }
	public int getPublicPort () { return _publicPort; }
	public void setPublicPort (int value) { _publicPort = value; }

	/**
	 * Leaves every field at its default, so each value must be filled in through the setters.
	 */
	public CheckServerSuccessArgs () {
	}
}
