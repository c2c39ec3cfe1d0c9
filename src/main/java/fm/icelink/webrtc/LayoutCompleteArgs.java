package fm.icelink.webrtc;

/** Raised when a layout manager has applied a layout. */
public class LayoutCompleteArgs extends fm.Dynamic {
	/**
	 * Names the manager that applied the layout, so one handler can serve several managers.
	 */
	private BaseLayoutManager _layoutManager;

	public BaseLayoutManager getLayoutManager () { return _layoutManager; }
	public void setLayoutManager (BaseLayoutManager value) { _layoutManager = value; }

	public LayoutCompleteArgs () {
	}
}
