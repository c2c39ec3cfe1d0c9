package fm.icelink.webrtc;

/** How video is scaled into its frame: fitted whole inside it, covering it with the overflow cropped, or stretched to it. The numbers match media.video.Scale. */
public enum LayoutScale {
	Contain(1),
	Cover(2),
	Stretch(3);

	/**
	 * Store or exchange this value, not ordinal(), which starts at 0 instead of 1.
	 */
	private final int assignedValue;

	LayoutScale (int assignedValue) {
		this.assignedValue = assignedValue;
	}

	public int getAssignedValue () {
		return assignedValue;
	}
}
