package fm.icelink.webrtc;

/** Where a layout places the local video (and, when floating, the remote strip) in the container. */
public enum LayoutAlignment {
	/**
	 * Nine positions, three rows of three, listed row by row from the top.
	 */
	TopLeft,
	Top,
	TopRight,
	Left,
	Center,
	Right,
	BottomLeft,
	Bottom,
	BottomRight
}
