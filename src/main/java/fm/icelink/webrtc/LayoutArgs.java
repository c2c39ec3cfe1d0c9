/*
 * Bundles what one layout pass produced: the computed Layout, the manager that computed it, the
 * width and height it was computed for and the remote count, all as plain mutable properties with
 * no checks.
 */
package fm.icelink.webrtc;

/** Raised when a layout manager has computed a layout, before it is applied. */
public class LayoutArgs extends fm.Dynamic {
	private Layout _layout;
	private BaseLayoutManager _layoutManager;
	private int _layoutWidth;
	private int _layoutHeight;
	private int _remoteCount;

	public Layout getLayout () { return _layout; }
	public void setLayout (Layout value) { _layout = value; }
	public BaseLayoutManager getLayoutManager () { return _layoutManager; }
	public void setLayoutManager (BaseLayoutManager value) { _layoutManager = value; }
	public int getLayoutWidth () { return _layoutWidth; }
	public void setLayoutWidth (int value) { _layoutWidth = value; }
	public int getLayoutHeight () { return _layoutHeight; }
	public void setLayoutHeight (int value) { _layoutHeight = value; }
	public int getRemoteCount () { return _remoteCount; }
	public void setRemoteCount (int value) { _remoteCount = value; }

	/**
	 * Leaves the two references null and the three numbers 0 until they are set.
	 */
	public LayoutArgs () {
	}
}
