package fm.icelink;

/** Carries one server entry through its DNS lookup while a link initializes. */
class LinkInitializeState {
	/**
	 * The host to resolve; with the port it names one server entry.
	 */
	private String _host;
	private int _port;
	private int _index;
	private fm.SingleAction<Link> _complete;

	public String getHost () { return _host; }
	public void setHost (String value) { _host = value; }
	public int getPort () { return _port; }
	public void setPort (int value) { _port = value; }
	/** The position of the server in the link's server list. */
	public int getIndex () { return _index; }
	public void setIndex (int value) { _index = value; }
	/** Run with the link once every server entry is resolved. */
	public fm.SingleAction<Link> getComplete () { return _complete; }
	public void setComplete (fm.SingleAction<Link> value) { _complete = value; }

	public LinkInitializeState () {
	}
}
