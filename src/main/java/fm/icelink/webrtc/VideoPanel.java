package fm.icelink.webrtc;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * A Swing panel that shows the last video frame given to it, scaled into its bounds as its
 * LayoutScale says and, in mirror mode, flipped left to right.
 */
public class VideoPanel extends JPanel {
	private final LayoutScale _scale;
	/**
	 * Volatile because setImage and setMirror may run on any thread while painting runs on the
	 * Swing event thread.
	 */
	private volatile BufferedImage _image;
	private volatile boolean _mirror;

	public VideoPanel (LayoutScale scale) {
		_scale = scale;
	}

	public boolean getMirror () {
		return _mirror;
	}

	public void setMirror (boolean mirror) {
		_mirror = mirror;
		repaint ();
	}

	/** Shows the image from the next paint on; may be called from any thread. */
	public void setImage (BufferedImage image) {
		_image = image;
		repaint ();
	}

	/** Contain fits the whole image inside the panel, Cover fills the panel and crops the overflow, Stretch fills it exactly; the image is centred. */
	@Override
	protected void paintComponent (Graphics g) {
		super.paintComponent (g);
		// Read the image once, so a concurrent setImage cannot swap it halfway through this paint.
		BufferedImage image = _image;
		if (image == null) {
			return;
		}
		int width = getWidth ();
		int height = getHeight ();
		if (_scale != LayoutScale.Stretch) {
			double widthRatio = (double) width / image.getWidth ();
			double heightRatio = (double) height / image.getHeight ();
			// Example: a 640x360 panel and a 320x240 image give ratios 2 and 1.5. Contain takes
			// 1.5 and draws 480x360. Cover takes 2 and draws 640x480.
			double ratio = (_scale == LayoutScale.Cover) ? Math.max (widthRatio, heightRatio) : Math.min (widthRatio, heightRatio);
			width = (int) Math.round (image.getWidth () * ratio);
			height = (int) Math.round (image.getHeight () * ratio);
		}
		// Under Cover these offsets go negative, and the panel clips the overflow on both sides.
		int x = (getWidth () - width) / 2;
		int y = (getHeight () - height) / 2;
		if (_mirror) {
			// A negative width with the origin at the right edge draws the image flipped left to
			// right.
			g.drawImage (image, x + width, y, -width, height, null);
		} else {
			g.drawImage (image, x, y, width, height, null);
		}
	}
}
