/*
 * Bundles the inputs of a server check with its success and failure callbacks as plain getters and
 * setters, without validation. Every field keeps its Java default until set: null strings and
 * callbacks, zero port and timeout, and false for ipv6.
 */
package fm.icelink;

/** Arguments for checking a STUN/TURN server: its address, the relay credentials, the timeout in milliseconds and the address family. */
public class CheckServerArgs extends fm.Dynamic {
	private String _serverIPAddress;
	private int _serverPort;
	private String _relayUsername;
	private String _relayPassword;
	private String _relayRealm;
	/**
	 * Defaults to 0, and nothing in this class replaces that with another value.
	 */
	private int _timeout;
	private boolean _ipv6;
	/**
	 * Unlike AcceptArgs, this class has no complete callback, only success and failure.
	 */
	private fm.SingleAction<CheckServerSuccessArgs> _onSuccess;
	private fm.SingleAction<CheckServerFailureArgs> _onFailure;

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
	public boolean getIpv6 () { return _ipv6; }
	public void setIpv6 (boolean value) { _ipv6 = value; }
	public fm.SingleAction<CheckServerSuccessArgs> getOnSuccess () { return _onSuccess; }
	public void setOnSuccess (fm.SingleAction<CheckServerSuccessArgs> value) { _onSuccess = value; }
	public fm.SingleAction<CheckServerFailureArgs> getOnFailure () { return _onFailure; }
	public void setOnFailure (fm.SingleAction<CheckServerFailureArgs> value) { _onFailure = value; }

	public CheckServerArgs () {
	}
}
