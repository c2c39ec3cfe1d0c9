package fm.icelink;

/** Raised with the local addresses a link will gather candidates on; a handler may replace the list. */
public class LinkLocalAddressesArgs extends BaseLinkArgs {
	private String[] _localAddresses;

	public String[] getLocalAddresses () { return _localAddresses; }
	/**
	 * A handler may set a new array here in place of the given one.
	 */
	public void setLocalAddresses (String[] value) { _localAddresses = value; }

	public LinkLocalAddressesArgs (String[] localAddresses) {
		setLocalAddresses (localAddresses);
	}
}
