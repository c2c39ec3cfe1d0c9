package fm.icelink.webrtc;

/** Where captured video comes from. */
public enum VideoSource {
	Camera,
	/**
	 * Screen takes video from the display, Camera from a capture device.
	 */
	Screen
}
