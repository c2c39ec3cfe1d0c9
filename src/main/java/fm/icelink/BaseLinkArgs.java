package fm.icelink;

/** Base of the arguments of link events: the link, its conference, and the link's peer. */
public class BaseLinkArgs extends fm.Dynamic {
	/**
	 * Peer id and state are not stored here. They are read from this link on each call, so they
	 * follow its changes.
	 */
	private Link _link;
	private Conference _conference;

	public Link getLink () { return _link; }
	public void setLink (Link value) { _link = value; }
	/** Null when the link is not part of a conference. */
	public Conference getConference () { return _conference; }
	public void setConference (Conference value) { _conference = value; }

	/** The peer id of the link; null without a link. */
	public String getPeerId () { return (_link == null) ? null : _link.getPeerId (); }

	/** The peer state of the link; null without a link. */
	public Object getPeerState () { return (_link == null) ? null : _link.getPeerState (); }

	public BaseLinkArgs () {
	}
}
