package media.video;

/**
 * One plane of a captured frame: its bytes and the byte length of a row.
 */
public class Plane {
    /**
     * Data, length and stride are kept exactly as given. Nothing checks length or stride against
     * the array's size.
     */
    private byte[] data;
    private int index;
    private int length;
    private int stride;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] value) {
        data = value;
    }

    public int getIndex() {
        return index;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int value) {
        length = value;
    }

    public int getStride() {
        return stride;
    }

    public void setStride(int value) {
        stride = value;
    }
}
