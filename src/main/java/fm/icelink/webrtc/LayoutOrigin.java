package fm.icelink.webrtc;

/** The corner of the container that layout coordinates are measured from. */
public enum LayoutOrigin {
	TopLeft,
	TopRight,
	BottomLeft,
	BottomRight
}
