package fm.icelink;

/** Raised by an ICE agent with the local addresses it will use; a handler may replace them. */
class ICEAgentLocalAddressesArgs extends fm.Dynamic {
	private ICELocalAddress[] _localAddresses;

	public ICELocalAddress[] getLocalAddresses () { return _localAddresses; }
	/**
	 * The setter swaps in a new array reference; no copy is made.
	 */
	public void setLocalAddresses (ICELocalAddress[] value) { _localAddresses = value; }

	public ICEAgentLocalAddressesArgs () {
	}
}
