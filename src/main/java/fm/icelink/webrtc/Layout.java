package fm.icelink.webrtc;

/** A computed layout: the frame of the local video and the frames of the remote videos. */
public class Layout {
	private LayoutFrame _localFrame;
	/**
	 * Starts empty, not null, so a layout with no remote videos can still be iterated.
	 */
	private LayoutFrame[] _remoteFrames = new LayoutFrame[0];

	public LayoutFrame getLocalFrame () { return _localFrame; }
	public void setLocalFrame (LayoutFrame value) { _localFrame = value; }
	public LayoutFrame[] getRemoteFrames () { return _remoteFrames; }
	public void setRemoteFrames (LayoutFrame[] value) { _remoteFrames = value; }

	public Layout () {
	}
}
