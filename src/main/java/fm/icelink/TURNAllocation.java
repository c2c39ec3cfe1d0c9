package fm.icelink;

import fm.DateExtensions;
import fm.SingleAction;

import java.util.Date;

/**
 * A relayed transport address that a TURN server allocated for a client (RFC 5766 5): the
 * request's transaction id, the client's address, the server-side local address, the
 * credentials, and the lifetime after which it expires unless refreshed.
 */
abstract class TURNAllocation {
	private byte[] _transactionId;
	private TransportAddress _clientAddress;
	private TransportAddress _localAddress;
	private String _username;
	private String _password;
	private Date _expires;
	private SingleAction<TransportAddress> _onAllocationAddressChanged;

	/**
	 * The lifetime counts from when this object is built; zero or fewer seconds makes it expired
	 * at once.
	 */
	public TURNAllocation (byte[] transactionId, TransportAddress clientAddress, TransportAddress localAddress, String username, String password, int lifetimeSeconds, SingleAction<TransportAddress> onAllocationAddressChanged) {
		_transactionId = transactionId;
		_clientAddress = clientAddress;
		_localAddress = localAddress;
		_username = username;
		_password = password;
		_onAllocationAddressChanged = onAllocationAddressChanged;
		setLifetime (lifetimeSeconds);
	}

	public byte[] getTransactionId () {
		return _transactionId;
	}

	public TransportAddress getClientAddress () {
		return _clientAddress;
	}

	public TransportAddress getLocalAddress () {
		return _localAddress;
	}

	public String getUsername () {
		return _username;
	}

	public String getPassword () {
		return _password;
	}

	public SingleAction<TransportAddress> getOnAllocationAddressChanged () {
		return _onAllocationAddressChanged;
	}

	/** Starts the lifetime again from now, as a refresh does. */
	public void setLifetime (int seconds) {
		// Counts from the current UTC time, so a refresh with 0 seconds expires the allocation.
		_expires = DateExtensions.addSeconds (DateExtensions.getUtcNow (), seconds);
	}

	public boolean getIsExpired () {
		// Expired from the expiry instant on, including that instant itself.
		return !DateExtensions.getUtcNow ().before (_expires);
	}

	public abstract String getLocalIPAddress ();

	public abstract int getLocalPort ();

	public abstract void close ();
}
