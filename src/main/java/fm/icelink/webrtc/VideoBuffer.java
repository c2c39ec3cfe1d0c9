package fm.icelink.webrtc;

import fm.BitAssistant;
import fm.Dynamic;
import fm.HashMapExtensions;
import fm.Holder;

import java.util.HashMap;

/**
 * Represents a shared buffer containing video data.
 */
public class VideoBuffer extends Dynamic {

    private VideoFormat format;
    private VideoPlane[] planes;
    private int height;
    private VideoBuffer[] previousBuffers;
    private int rotate;
    private int width;
    private HashMap<String,byte[]> encodedData = new HashMap<String,byte[]>();

    /**
     * Create a video buffer containing a completely black frame.
     * @param width The width of the frame.
     * @param height The height of the frame.
     */
    public static VideoBuffer createBlack(int width, int height) throws Exception {
        return VideoBuffer.createCustom(width, height, 0, 0, 0);
    }

    /**
     * Create a video buffer containing a completely blue frame.
     * @param width The width of the frame.
     * @param height The height of the frame.
     */
    public static VideoBuffer createBlue(int width, int height) throws Exception {
        return VideoBuffer.createCustom(width, height, 0, 0, 255);
    }

    /**
     * Create a video buffer containing a frame of a single custom color.
     * @param width The width of the frame.
     * @param height The height of the frame.
     * @param red The red value.
     * @param green The green value.
     * @param blue The blue value.
     */
    public static VideoBuffer createCustom(int width, int height, int red, int green, int blue) throws Exception {
        // Three bytes per pixel. For example, 4x2 gives 24 bytes. The width and height must be
        // even, or the constructor throws.
        byte[] data = new byte[width * height * 3];
        int index = 0;
        // Casting to byte keeps only the low 8 bits, so 256 acts as 0.
        byte redByte = (byte)red;
        byte greenByte = (byte)green;
        byte blueByte = (byte)blue;

        // When all three channels are equal, byte order does not matter, so the whole array is
        // filled in one call.
        if (redByte == greenByte && redByte == blueByte) {
            BitAssistant.set(data, 0, data.length, redByte);
        }
        else {
            int count = width * height;
            for (int i = 0; i < count; i++) {
                // Pixels are stored blue, green, red to match VideoFormat.BGR.
                data[index++] = blueByte;
                data[index++] = greenByte;
                data[index++] = redByte;
            }
        }

        return new VideoBuffer(width, height, new VideoPlane(data), VideoFormat.BGR);
    }

    /**
     * Create a video buffer containing a completely cyan frame.
     * @param width The width of the frame.
     * @param height The height of the frame.
     */
    public static VideoBuffer createCyan(int width, int height) throws Exception {
        return VideoBuffer.createCustom(width, height, 0, 255, 255);
    }

    /**
     * Create a video buffer containing a completely dark blue frame.
     * @param width The width of the frame.
     * @param height The height of the frame.
     */
    public static VideoBuffer createDarkBlue(int width, int height) throws Exception {
        return VideoBuffer.createCustom(width, height, 0, 0, 128);
    }

    /**
     * Create a video buffer containing a completely dark green frame.
     * @param width The width of the frame.
     * @param height The height of the frame.
     */
    public static VideoBuffer createDarkGreen(int width, int height) throws Exception {
        return VideoBuffer.createCustom(width, height, 0, 128, 0);
    }

    /**
     * Create a video buffer containing a completely dark red frame.
     * @param width The width of the frame.
     * @param height The height of the frame.
     */
    public static VideoBuffer createDarkRed(int width, int height) throws Exception {
        return VideoBuffer.createCustom(width, height, 128, 0, 0);
    }

    /**
     * Create a video buffer containing a completely gray frame.
     * @param width The width of the frame.
     * @param height The height of the frame.
     */
    public static VideoBuffer createGray(int width, int height) throws Exception {
        return VideoBuffer.createCustom(width, height, 128, 128, 128);
    }

    /**
     * Create a video buffer containing a completely green frame.
     * @param width The width of the frame.
     * @param height The height of the frame.
     */
    public static VideoBuffer createGreen(int width, int height) throws Exception {
        return VideoBuffer.createCustom(width, height, 0, 255, 0);
    }

    /**
     * Create a video buffer containing a completely magenta frame.
     * @param width The width of the frame.
     * @param height The height of the frame.
     */
    public static VideoBuffer createMagenta(int width, int height) throws Exception {
        return VideoBuffer.createCustom(width, height, 255, 0, 255);
    }

    /**
     * Create a video buffer containing a completely olive frame.
     * @param width The width of the frame.
     * @param height The height of the frame.
     */
    public static VideoBuffer createOlive(int width, int height) throws Exception {
        return VideoBuffer.createCustom(width, height, 128, 128, 0);
    }

    /**
     * Create a video buffer containing a completely purple frame.
     * @param width The width of the frame.
     * @param height The height of the frame.
     */
    public static VideoBuffer createPurple(int width, int height) throws Exception {
        return VideoBuffer.createCustom(width, height, 128, 0, 128);
    }

    /**
     * Create a video buffer containing a completely red frame.
     * @param width The width of the frame.
     * @param height The height of the frame.
     */
    public static VideoBuffer createRed(int width, int height) throws Exception {
        return VideoBuffer.createCustom(width, height, 255, 0, 0);
    }

    /**
     * Create a video buffer containing a completely teal frame.
     * @param width The width of the frame.
     * @param height The height of the frame.
     */
    public static VideoBuffer createTeal(int width, int height) throws Exception {
        return VideoBuffer.createCustom(width, height, 0, 128, 128);
    }

    /**
     * Create a video buffer containing a completely white frame.
     * @param width The width of the frame.
     * @param height The height of the frame.
     */
    public static VideoBuffer createWhite(int width, int height) throws Exception {
        return VideoBuffer.createCustom(width, height, 255, 255, 255);
    }

    /**
     * Create a video buffer containing a completely yellow frame.
     * @param width The width of the frame.
     * @param height The height of the frame.
     */
    public static VideoBuffer createYellow(int width, int height) throws Exception {
        return VideoBuffer.createCustom(width, height, 255, 255, 0);
    }

    byte[] encode(VideoCodec videoCodec) {
        Holder<byte[]> dataH = new Holder<byte[]>(null);
        // Results are cached per codec key, so each codec encodes this buffer at most once.
        boolean encodedDataSet = HashMapExtensions.tryGetValue(encodedData, videoCodec.getKey(), dataH);
        byte[] data = dataH.getValue();
        if (!encodedDataSet) {
            // encode once per codec key and cache the result
            data = videoCodec.encodeInternal(this);
            // A null result is not cached, so the next call tries to encode again.
            if (data != null) {
                HashMapExtensions.getItem(encodedData).put(videoCodec.getKey(), data);
            }
        }
        return data;
    }

    /**
     * Gets the fourcc that corresponds to the provided format.
     * @param format The format.
     */
    public static long fourCCFromFormat(VideoFormat format) {
        // Null, Custom and any unlisted format return 0.
        long fourCC = 0; // Assume custom
        if (format != null && format.equals(VideoFormat.NV12)) {
            fourCC = 842094158L;
        }
        else if (format != null && format.equals(VideoFormat.NV21)) {
            fourCC = 825382478L;
        }
        else if (format != null && format.equals(VideoFormat.I420)) {
            fourCC = 808596553L;
        }
        else if (format != null && format.equals(VideoFormat.YV12)) {
            fourCC = 842094169L;
        }
        else if (format != null && format.equals(VideoFormat.RGB)) {
            fourCC = 544694642L;
        }
        else if (format != null && format.equals(VideoFormat.BGR)) {
            fourCC = 1195521074L;
        }
        else if (format != null && format.equals(VideoFormat.ARGB)) {
            fourCC = 1111970369L;
        }
        else if (format != null && format.equals(VideoFormat.ABGR)) {
            fourCC = 1380401729L;
        }
        else if (format != null && format.equals(VideoFormat.RGBA)) {
            fourCC = 1094862674L;
        }
        else if (format != null && format.equals(VideoFormat.BGRA)) {
            fourCC = 1095911234L;
        }
        return fourCC;
    }

    byte[] getEncodedData(String key) {
        Holder<byte[]> dataH = new Holder<byte[]>(null);
        boolean encodedDataSet = HashMapExtensions.tryGetValue(encodedData, key, dataH);
        byte[] data = dataH.getValue();
        // Returns null for a key that was never encoded. It never encodes on demand.
        if (!encodedDataSet) {
            data = null;
        }
        return data;
    }

    /**
     * Gets the format of the video in this frame.
     */
    public VideoFormat getFormat() {
        return this.format;
    }

    /**
     * Gets the fourcc that corresponds to the video format of this frame.
     */
    public long getFourCC() {
        return VideoBuffer.fourCCFromFormat(
            this.getFormat()
        );
    }

    /**
     * Gets the height of the video in this frame.
     */
    public int getHeight() {
        return this.height;
    }

    /**
     * Gets the first video plane.
     */
    public VideoPlane getPlane() {
        // Null when there are no planes or the array is empty.
        return this.planes != null && this.planes.length != 0 ? this.planes[0] : null;
    }

    /**
     * Gets an array of video planes.
     */
    public VideoPlane[] getPlanes() {
        return this.planes;
    }

    /**
     * Gets the previous video buffer.
     */
    public VideoBuffer getPreviousBuffer() {
        // Returns the first of previousBuffers, or null when there are none.
        return this.getPreviousBuffers() != null && this.getPreviousBuffers().length != 0 ? this.getPreviousBuffers()[0] : null;
    }

    /**
     * Gets an array of previous video buffers.
     */
    public VideoBuffer[] getPreviousBuffers() {
        return this.previousBuffers;
    }

    /**
     * Gets the rotation degrees of the video in this frame.
     */
    public int getRotate() {
        return this.rotate;
    }

    /**
     * Gets the width of the video in this frame.
     */
    public int getWidth() {
        return this.width;
    }

    /**
     * Sets the format of the video in this frame.
     * @param value The format of the video in this frame.
     */
    public void setFormat(VideoFormat value) {
        this.format = value;
    }

    /**
     * Sets the height of the video in this frame.
     * @param value The height of the video in this frame.
     */
    public void setHeight(int value) {
        this.height = value;
    }

    /**
     * Sets the first video plane.
     * @param value The first video plane.
     */
    public void setPlane(VideoPlane value) {
        // A null plane is ignored and leaves the existing planes in place, unlike setPlanes(null).
        if (value == null) {
            return;
        }
        this.planes = new VideoPlane[] { value };
    }

    /**
     * Sets an array of video planes.
     * @param value An array of video planes.
     */
    public void setPlanes(VideoPlane[] value) {
        this.planes = value;
    }

    /**
     * Sets the previous video buffer.
     * @param value The previous video buffer.
     */
    public void setPreviousBuffer(VideoBuffer value) {
        // Null clears the whole previous-buffers array.
        if (value == null) {
            this.setPreviousBuffers(null);
        }
        else {
            this.setPreviousBuffers(new VideoBuffer[] { value });
        }
    }

    /**
     * Sets an array of previous video buffers.
     * @param value An array of previous video buffers.
     */
    public void setPreviousBuffers(VideoBuffer[] value) {
        this.previousBuffers = value;
    }

    /**
     * Sets the rotation degrees of the video in this frame.
     * @param value The rotation degrees of the video in this frame.
     */
    public void setRotate(int value) {
        this.rotate = value;
    }

    /**
     * Sets the width of the video in this frame.
     * @param value The width of the video in this frame.
     */
    public void setWidth(int value) {
        this.width = value;
    }

    /**
     * Creates a new video buffer using the specified plane and format.
     * @param width The width of the video in this frame.
     * @param height The height of the video in this frame.
     * @param plane The video plane.
     * @param format The format of the video.
     */
    public VideoBuffer(int width, int height, VideoPlane plane, VideoFormat format) throws Exception {
        this(width, height, 0, new VideoPlane[] { plane }, format);
    }

    /**
     * Creates a new video buffer using the specified planes.
     * @param width The width of the video in this frame.
     * @param height The height of the video in this frame.
     * @param rotate The rotation degrees.
     * @param planes An array of video planes.
     */
    public VideoBuffer(int width, int height, int rotate, VideoPlane[] planes) throws Exception {
        this(width, height, rotate, planes, VideoFormat.Custom);
    }

    /**
     * Creates a new video buffer using the specified planes and format.
     * @param width The width of the video in this frame.
     * @param height The height of the video in this frame.
     * @param rotate The rotation degrees.
     * @param planes An array of video planes.
     * @param format The format of the video.
     */
    public VideoBuffer(int width, int height, int rotate, VideoPlane[] planes, VideoFormat format) throws Exception {

        // validation
        if (width % 2 != 0) {
            throw new Exception("Video width must be divisible by 2.");
        }
        if (height % 2 != 0) {
            throw new Exception("Video height must be divisible by 2.");
        }

        // copy values
        this.setWidth(width);
        this.setHeight(height);
        this.setRotate(rotate);
        // The planes array is stored by reference.
        this.setPlanes(planes);
        this.setFormat(format);
    }

    /**
     * Creates a new video buffer using the specified plane and format.
     * @param width The width of the video in this frame.
     * @param height The height of the video in this frame.
     * @param rotate The rotation degrees.
     * @param plane The video plane.
     * @param format The format of the video.
     */
    public VideoBuffer(int width, int height, int rotate, VideoPlane plane, VideoFormat format) throws Exception {
        this(width, height, rotate, new VideoPlane[] { plane }, format);
    }

    /**
     * Creates a new video buffer using the specified plane.
     * @param width The width of the video in this frame.
     * @param height The height of the video in this frame.
     * @param rotate The rotation degrees.
     * @param plane The video plane.
     */
    public VideoBuffer(int width, int height, int rotate, VideoPlane plane) throws Exception {
        this(width, height, rotate, plane, VideoFormat.Custom);
    }

    /**
     * Creates a new video buffer using the specified planes and format.
     * @param width The width of the video in this frame.
     * @param height The height of the video in this frame.
     * @param planes An array of video planes.
     * @param format The format of the video.
     */
    public VideoBuffer(int width, int height, VideoPlane[] planes, VideoFormat format) throws Exception {
        this(width, height, 0, planes, format);
    }

    /**
     * Creates a new video buffer using the specified plane.
     * @param width The width of the video in this frame.
     * @param height The height of the video in this frame.
     * @param plane The video plane.
     */
    public VideoBuffer(int width, int height, VideoPlane plane) throws Exception {
        this(width, height, plane, VideoFormat.Custom);
    }

    /**
     * Creates a new video buffer using the specified planes.
     * @param width The width of the video in this frame.
     * @param height The height of the video in this frame.
     * @param planes An array of video planes.
     */
    public VideoBuffer(int width, int height, VideoPlane[] planes) throws Exception {
        this(width, height, planes, VideoFormat.Custom);
    }

}
