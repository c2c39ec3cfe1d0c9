package fm.icelink;

/** Raised when a link is initialized, before any offer or answer. */
public class LinkInitArgs extends BaseLinkArgs {
	/**
	 * True on the side that starts the link; false until set.
	 */
	private boolean _initiator;

	public boolean getInitiator () { return _initiator; }
	public void setInitiator (boolean value) { _initiator = value; }

	public LinkInitArgs () {
	}
}
