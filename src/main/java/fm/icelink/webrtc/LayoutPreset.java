/*
 * Stores layout settings as twenty independent properties with no checks between them, so a block
 * size kept under FloatLocal mode, for instance, is simply held. getFacetime builds one filled-in
 * preset from nothing, and copyToPreset writes every property onto an existing preset, so a caller
 * can apply the settings to another preset object instead of handing over this one.
 */
package fm.icelink.webrtc;

/** The settings of a video layout: the mode, alignment and direction, the margin between inline frames, and the size and margins of the floating frame and of the block, each in pixels or, where the pixel value is 0, as a fraction of the container. */
public class LayoutPreset {
	private LayoutMode _mode;
	private LayoutAlignment _alignment;
	private LayoutDirection _direction;
	private int _inlineMargin;
	/**
	 * Each size and margin is held twice, as a pixel int and a fraction double, and the two are
	 * set independently; the getters return exactly what was set, with no conversion between them.
	 */
	private int _floatWidth;
	private double _floatWidthPercent;
	private int _floatHeight;
	private double _floatHeightPercent;
	private int _floatMarginX;
	private double _floatMarginXPercent;
	private int _floatMarginY;
	private double _floatMarginYPercent;
	private int _blockWidth;
	private double _blockWidthPercent;
	private int _blockHeight;
	private double _blockHeightPercent;
	private int _blockMarginX;
	private double _blockMarginXPercent;
	private int _blockMarginY;
	private double _blockMarginYPercent;

	public LayoutMode getMode () { return _mode; }
	public void setMode (LayoutMode value) { _mode = value; }
	public LayoutAlignment getAlignment () { return _alignment; }
	public void setAlignment (LayoutAlignment value) { _alignment = value; }
	public LayoutDirection getDirection () { return _direction; }
	public void setDirection (LayoutDirection value) { _direction = value; }
	public int getInlineMargin () { return _inlineMargin; }
	public void setInlineMargin (int value) { _inlineMargin = value; }
	public int getFloatWidth () { return _floatWidth; }
	public void setFloatWidth (int value) { _floatWidth = value; }
	public double getFloatWidthPercent () { return _floatWidthPercent; }
	public void setFloatWidthPercent (double value) { _floatWidthPercent = value; }
	public int getFloatHeight () { return _floatHeight; }
	public void setFloatHeight (int value) { _floatHeight = value; }
	public double getFloatHeightPercent () { return _floatHeightPercent; }
	public void setFloatHeightPercent (double value) { _floatHeightPercent = value; }
	public int getFloatMarginX () { return _floatMarginX; }
	public void setFloatMarginX (int value) { _floatMarginX = value; }
	public double getFloatMarginXPercent () { return _floatMarginXPercent; }
	public void setFloatMarginXPercent (double value) { _floatMarginXPercent = value; }
	public int getFloatMarginY () { return _floatMarginY; }
	public void setFloatMarginY (int value) { _floatMarginY = value; }
	public double getFloatMarginYPercent () { return _floatMarginYPercent; }
	public void setFloatMarginYPercent (double value) { _floatMarginYPercent = value; }
	public int getBlockWidth () { return _blockWidth; }
	public void setBlockWidth (int value) { _blockWidth = value; }
	public double getBlockWidthPercent () { return _blockWidthPercent; }
	public void setBlockWidthPercent (double value) { _blockWidthPercent = value; }
	public int getBlockHeight () { return _blockHeight; }
	public void setBlockHeight (int value) { _blockHeight = value; }
	public double getBlockHeightPercent () { return _blockHeightPercent; }
	public void setBlockHeightPercent (double value) { _blockHeightPercent = value; }
	public int getBlockMarginX () { return _blockMarginX; }
	public void setBlockMarginX (int value) { _blockMarginX = value; }
	public double getBlockMarginXPercent () { return _blockMarginXPercent; }
	public void setBlockMarginXPercent (double value) { _blockMarginXPercent = value; }
	public int getBlockMarginY () { return _blockMarginY; }
	public void setBlockMarginY (int value) { _blockMarginY = value; }
	public double getBlockMarginYPercent () { return _blockMarginYPercent; }
	public void setBlockMarginYPercent (double value) { _blockMarginYPercent = value; }

	/**
	 * Leaves the mode, alignment and direction null and every number 0.
	 */
	public LayoutPreset () {
	}

	/** The FaceTime-like preset: remote videos fill the container and the local video floats over them in the bottom-right corner, a fifth of its size. */
	public static LayoutPreset getFacetime () {
		// Returns a new preset on each call, so changing one result never affects another.
		LayoutPreset preset = new LayoutPreset ();
		preset.setMode (LayoutMode.FloatLocal);
		preset.setAlignment (LayoutAlignment.BottomRight);
		preset.setDirection (LayoutDirection.Horizontal);
		// Only the fraction fields are set; the pixel sizes and margins, the inline margin and
		// every block setting keep their default 0.
		preset.setFloatWidthPercent (0.2);
		preset.setFloatHeightPercent (0.2);
		preset.setFloatMarginXPercent (0.02);
		preset.setFloatMarginYPercent (0.02);
		return preset;
	}

	/** Copies every setting of this preset into the given one. */
	public void copyToPreset (LayoutPreset preset) {
		// The enum values passed on are constants that can't change, and the rest are primitives,
		// so the two presets share nothing mutable afterwards.
		preset.setMode (getMode ());
		preset.setAlignment (getAlignment ());
		preset.setDirection (getDirection ());
		preset.setInlineMargin (getInlineMargin ());
		preset.setFloatWidth (getFloatWidth ());
		preset.setFloatWidthPercent (getFloatWidthPercent ());
		preset.setFloatHeight (getFloatHeight ());
		preset.setFloatHeightPercent (getFloatHeightPercent ());
		preset.setFloatMarginX (getFloatMarginX ());
		preset.setFloatMarginXPercent (getFloatMarginXPercent ());
		preset.setFloatMarginY (getFloatMarginY ());
		preset.setFloatMarginYPercent (getFloatMarginYPercent ());
		preset.setBlockWidth (getBlockWidth ());
		preset.setBlockWidthPercent (getBlockWidthPercent ());
		preset.setBlockHeight (getBlockHeight ());
		preset.setBlockHeightPercent (getBlockHeightPercent ());
		preset.setBlockMarginX (getBlockMarginX ());
		preset.setBlockMarginXPercent (getBlockMarginXPercent ());
		preset.setBlockMarginY (getBlockMarginY ());
		preset.setBlockMarginYPercent (getBlockMarginYPercent ());
	}
}
