package fm.icelink.webrtc;

/** The direction in which a layout lines up its video frames. */
public enum LayoutDirection {
	/**
	 * Horizontal lines frames up side by side; Vertical stacks them.
	 */
	Horizontal,
	Vertical
}
