/*
 * Holds a frame as plain fields with no checks; setPlanes stores the given array itself, and
 * getPlanes returns that same array.
 */
package media.video;

/**
 * A captured frame: its size, its rotation in degrees and its planes.
 */
public class Buffer {
    private int width;
    private int height;
    /**
     * Nothing here limits rotate to any set of angles.
     */
    private int rotate;
    private Plane[] planes;

    public int getWidth() {
        return width;
    }

    public void setWidth(int value) {
        width = value;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int value) {
        height = value;
    }

    public int getRotate() {
        return rotate;
    }

    public void setRotate(int value) {
        rotate = value;
    }

    public Plane[] getPlanes() {
        return planes;
    }

    public void setPlanes(Plane[] value) {
        planes = value;
    }
}
