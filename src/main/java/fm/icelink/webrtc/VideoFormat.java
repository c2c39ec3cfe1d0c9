package fm.icelink.webrtc;

/** The pixel format of a video buffer. */
public enum VideoFormat {
	ABGR,
	ARGB,
	BGR,
	BGRA,
	Custom,
	/**
	 * I420, NV12, NV21 and YV12 are planar YUV layouts; the other named formats are packed RGB
	 * byte orders.
	 */
	I420,
	NV12,
	NV21,
	RGB,
	RGBA,
	YV12
}
