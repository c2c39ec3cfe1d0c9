package fm.icelink.webrtc;

/** One plane of a video frame: a window of a byte array and the byte length of a row (0 for tightly packed rows). */
public class VideoPlane {
	private byte[] _data;
	private int _stride;
	private int _index;
	private int _length;

	public byte[] getData () { return _data; }
	public void setData (byte[] value) { _data = value; }
	public int getStride () { return _stride; }
	public void setStride (int value) { _stride = value; }
	public int getIndex () { return _index; }
	public void setIndex (int value) { _index = value; }
	public int getLength () { return _length; }
	public void setLength (int value) { _length = value; }

	public VideoPlane (byte[] data) {
		// Covers the whole array with tightly packed rows; a null array throws here.
		this (data, 0, data.length);
	}

	public VideoPlane (byte[] data, int index, int length) {
		// Without a stride the rows count as tightly packed (stride 0). The window is data[index]
		// to data[index + length - 1].
		this (data, 0, index, length);
	}

	public VideoPlane (byte[] data, int stride, int index, int length) {
		_data = data;
		_stride = stride;
		_index = index;
		_length = length;
	}
}
