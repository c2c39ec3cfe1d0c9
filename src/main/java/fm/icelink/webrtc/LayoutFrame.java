/*
 * Holds one rectangle as four plain ints, given in the constructor and changeable afterwards;
 * nothing checks that the width and height are positive.
 */
package fm.icelink.webrtc;

/** A rectangle of a layout, in pixels. */
public class LayoutFrame {
	private int _x;
	private int _y;
	private int _width;
	private int _height;

	/**
	 * The setters move or resize a frame in place, so every holder of the same frame object sees
	 * the change.
	 */
	public int getX () { return _x; }
	public void setX (int value) { _x = value; }
	public int getY () { return _y; }
	public void setY (int value) { _y = value; }
	public int getWidth () { return _width; }
	public void setWidth (int value) { _width = value; }
	public int getHeight () { return _height; }
	public void setHeight (int value) { _height = value; }

	public LayoutFrame (int x, int y, int width, int height) {
		_x = x;
		_y = y;
		_width = width;
		_height = height;
	}
}
