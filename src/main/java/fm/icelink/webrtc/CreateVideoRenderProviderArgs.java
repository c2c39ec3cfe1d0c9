package fm.icelink.webrtc;

/** Passed to the factory that creates the local video render provider for a remote peer. */
public class CreateVideoRenderProviderArgs extends fm.Dynamic {
	private String _peerId;
	/**
	 * Passed through as given; this class does not read it.
	 */
	private Object _peerState;

	public String getPeerId () { return _peerId; }
	public void setPeerId (String value) { _peerId = value; }
	public Object getPeerState () { return _peerState; }
	public void setPeerState (Object value) { _peerState = value; }

	public CreateVideoRenderProviderArgs () {
	}
}
