package fm.icelink.webrtc;

import fm.ArrayExtensions;
import fm.BitAssistant;
import fm.Dynamic;
import fm.HashMapExtensions;
import fm.Holder;

import java.util.HashMap;

/**
 * A sample buffer, encapsulating S16LE binary data, as shorts or bytes.
 */
public class AudioBuffer extends Dynamic {

    /**
     * count is in bytes, and each two bytes yield one short. output needs room for count/2 shorts
     * from startIndex, and count should be even.
     */
    public static void shortsFromBinary(byte[] data, int offset, int count, short[] output, int startIndex) {
        int current = startIndex;

        for (int i = offset; i < offset + count; i += 2) {
            output[current] = SoundUtility.readPcmShort(data, i);
            current++;
        }
    }

    public static short[] shortsFromBinary(byte[] data, int offset, int count) {
        // For example, 960 bytes produce 480 shorts.
        short[] result = new short[count / 2];
        shortsFromBinary(data, offset, count, result, 0);
        return result;
    }

    public static short[] shortsFromBinary(byte[] data) {
        return shortsFromBinary(data, 0, ArrayExtensions.getLength(data));
    }

    /**
     * count is in shorts. output receives 2*count bytes from startIndex.
     */
    public static void binaryFromShorts(short[] shorts, int offset, int count, byte[] output, int startIndex) {
        int current = startIndex;

        for (int i = offset; i < offset + count; i++) {
            SoundUtility.writePcmShort(shorts[i], output, current);
            current += 2;
        }
    }

    public static byte[] binaryFromShorts(short[] shorts, int offset, int count) {
        byte[] result = new byte[count * 2];
        binaryFromShorts(shorts, offset, count, result, 0);
        return result;
    }

    public static byte[] binaryFromShorts(short[] shorts) {
        return binaryFromShorts(shorts, 0, ArrayExtensions.getLength(shorts));
    }

    public static float floatFromShort(short sample) {
        // Dividing by 32768 maps -32768 to exactly -1.0 and 32767 to about 0.99997. The clamps
        // keep the result within [-1, 1].
        float f = sample / 32768.0f;
        if (f > 1.0f) f = 1.0f;
        if (f < -1.0f) f = -1.0f;
        return f;
    }

    public static short shortFromFloat(float floatSample) {
        // 1.0 scales to 32768 and is clamped to 32767. The cast truncates toward zero, so 0.5
        // gives 16384 and -0.00001 gives 0.
        float f = floatSample * 32768.0f;
        if (f > 32767.0f) f = 32767.0f;
        if (f < -32768.0f) f = -32768.0f;
        return (short) f;
    }

    public static short[] shortsFromFloats(float[] floats, int offset, int count) {
        short[] result = new short[count];

        shortsFromFloats(floats, offset, count, result, 0);

        return result;
    }

    public static void shortsFromFloats(float[] floats, int offset, int count, short[] output, int startIndex) {
        int current = startIndex;

        for (int i = offset; i < offset + count; i++) {
            output[current] = shortFromFloat(floats[i]);
            current++;
        }
    }

    public static short[] shortsFromFloats(float[] floats) {
        return shortsFromFloats(floats, 0, ArrayExtensions.getLength(floats));
    }

    public static float[] floatsFromShorts(short[] shorts) {
        return floatsFromShorts(shorts, 0, ArrayExtensions.getLength(shorts));
    }

    public static float[] floatsFromShorts(short[] shorts, int offset, int count) {
        float[] result = new float[count];
        floatsFromShorts(shorts, offset, count, result, 0);
        return result;
    }

    public static void floatsFromShorts(short[] shorts, int offset, int count, float[] output, int startIndex) {
        int current = startIndex;

        for (int i = offset; i < offset + count; i++) {
            output[current] = floatFromShort(shorts[i]);
            current++;
        }
    }

    public static float[] floatsFromBinary(byte[] data) {
        return floatsFromBinary(data, 0, ArrayExtensions.getLength(data));
    }

    public static float[] floatsFromBinary(byte[] data, int offset, int count) {
        // Four bytes per float, so 960 bytes give 240 floats.
        float[] result = new float[count / 4];
        floatsFromBinary(data, offset, count, result, 0);
        return result;
    }

    public static void floatsFromBinary(byte[] data, int offset, int count, float[] output, int startIndex) {
        int current = startIndex;

        for (int i = offset; i < offset + count; i += 4) {
            output[current] = SoundUtility.readPcmFloat(data, i);
            current++;
        }
    }

    /**
     * count is in floats, and each writes 4 bytes to output from startIndex.
     */
    public static void binaryFromFloats(float[] shorts, int offset, int count, byte[] output, int startIndex) {
        int current = startIndex;

        for (int i = offset; i < offset + count; i++) {
            SoundUtility.writePcmFloat(shorts[i], output, current);
            current += 4;
        }

    }

    public static byte[] binaryFromFloats(float[] shorts, int offset, int count) {
        byte[] result = new byte[count * 4];
        binaryFromFloats(shorts, offset, count, result, 0);
        return result;
    }

    public static byte[] binaryFromFloats(float[] shorts) {
        return binaryFromFloats(shorts, 0, ArrayExtensions.getLength(shorts));
    }

    /**
     * Samples live in _data between _index and _index + _length. The array may be larger than that
     * window.
     */
    private byte[] _data;

    /**
     * The index of this sample buffer.
     */
    private int _index;

    /**
     * The length of this sample buffer.
     */
    private int _length;

    /**
     * The previous buffers related to this buffer.
     */
    private AudioBuffer[] _previousBuffers;

    /**
     * Encoded data, cached per codec key.
     */
    private HashMap<String, byte[][]> __encodedData = new HashMap<String, byte[][]>();


    /**
     * Create a new sample buffer instance.
     *
     * @param data The underlying binary data buffer.
     */
    public AudioBuffer(byte[] data) {
        this(data, 0, ArrayExtensions.getLength(data));
    }

    /**
     * Create a new sample buffer instance.
     *
     * @param data   The underlying binary data buffer.
     * @param index  The index of the sample buffer.
     * @param length The length of the sample buffer.
     */
    public AudioBuffer(byte[] data, int index, int length) {
        setData(data);
        setIndex(index);
        setLength(length);
    }

    /**
     * Clone the sample buffer.
     */
    @Override
    public AudioBuffer clone() {
        return clone(getData(), getIndex(), getLength());
    }

    /**
     * Clone the sample buffer with custom index and length.
     *
     * @param index  The index of the sample buffer.
     * @param length The length of the sample buffer.
     * @return A cloned sample buffer.
     */
    public AudioBuffer clone(int index, int length) {
        return clone(getData(), index, length);
    }

    /**
     * Clone the sample buffer with custom buffer, index, and length.
     *
     * @param data   The underlying binary data buffer.
     * @param index  The index of the sample buffer.
     * @param length The length of the sample buffer.
     * @return A cloned sample buffer.
     */
    public AudioBuffer clone(byte[] data, int index, int length) {
        // The new buffer keeps a reference to the same data array, so in-place changes such as
        // mute or convertStereoToMono show in both buffers. The encoded cache is not carried over.
        return new AudioBuffer(data, index, length);
    }

    /**
     * Convert this S16LE mono sample buffer to stereo by duplicating each sample.
     *
     * @return Whether or not the conversion was done.
     */
    public boolean convertMonoToStereo() {
        // Returns false and leaves the buffer untouched when the length is odd. On success the
        // data is replaced by a new array starting at index 0. For example, 4 bytes (2 samples)
        // become 8 bytes.
        boolean result = false;

        byte[] data = getData();
        int index = getIndex();
        int length = getLength();
        byte[] output = new byte[getLength() * 2];
        int outputLength = ArrayExtensions.getLength(output);
        if (length % 2 == 0) {
            int currentOutputIndex = 0;

            for (int i = index; i < index + length; i += 2) {
                short pcm = SoundUtility.readPcmShort(data, i);
                SoundUtility.writePcmShort(pcm, output, currentOutputIndex);
                currentOutputIndex += 2;
                SoundUtility.writePcmShort(pcm, output, currentOutputIndex);
                currentOutputIndex += 2;
            }

            setData(output);
            setIndex(0);
            setLength(outputLength);
            result = true;
        }

        return result;
    }

    /**
     * Convert this S16LE stereo sample buffer to mono in place by averaging
     * the left and right samples.
     *
     * @return Whether or not the conversion was done.
     */
    public boolean convertStereoToMono() {
        // Runs in place: each 4-byte stereo frame is written back as 2 bytes at the same index.
        // Because writes never pass reads, no input is overwritten before it is read. Requires a
        // length that is a multiple of 4, and otherwise returns false unchanged.
        boolean result = false;

        byte[] data = getData();
        int index = getIndex();
        int length = getLength();
        byte[] output = getData();
        int outputIndex = getIndex();
        int outputLength = getLength();
        outputLength /= 2;
        if (length % 4 == 0) {
            for (int i = index; i < index + length; i += 4) {
                short pcmLeft = SoundUtility.readPcmShort(data, i);
                short pcmRight = SoundUtility.readPcmShort(data, i + 2);
                // The sum is taken as int, so 32767 + 32767 does not wrap and averages to 32767.
                // Division truncates toward zero, so -3 and 0 give -1.
                short pcmAverage = (short) ((pcmLeft + pcmRight) / 2);
                SoundUtility.writePcmShort(pcmAverage, output, outputIndex);
                outputIndex += 2;
            }

            setLength(outputLength);
            result = true;
        }

        return result;
    }

    /**
     * Encodes once per codec key and returns the cached arrays afterwards. A null result is not
     * cached, so encoding is tried again on the next call.
     */
    byte[][] encode(AudioCodec codec) {
        byte[][] encodedData = null;
        Holder<byte[][]> holder = new Holder<byte[][]>(encodedData);
        boolean gotValue = HashMapExtensions.tryGetValue(__encodedData, codec.getKey(), holder);
        encodedData = holder.getValue();
        if (!gotValue) {
            encodedData = codec.encodeInternal(this);
            if (encodedData != null) {
                HashMapExtensions.getItem(__encodedData).put(codec.getKey(), encodedData);
            }
        }
        return encodedData;
    }

    /**
     * Lookup only; this never encodes. Returns null when nothing is cached under codecName.
     */
    byte[][] getEncodedData(String codecName) {
        byte[][] result = null;
        Holder<byte[][]> holder = new Holder<byte[][]>(result);
        if (HashMapExtensions.tryGetValue(__encodedData, codecName, holder)) {
            result = holder.getValue();
        } else {
            result = null;
        }
        return result;
    }


    /**
     * Get the underlying data buffer.
     *
     * @return The underlying data buffer.
     */
    public byte[] getData() {
        return _data;
    }

    /**
     * Set the underlying data buffer.
     *
     * @param value The underlying data buffer.
     */
    public void setData(byte[] value) {
        _data = value;
    }

    /**
     * Get the index of this sample buffer.
     *
     * @return The index of this sample buffer.
     */
    public int getIndex() {
        return _index;
    }

    /**
     * Set the index of this sample buffer.
     *
     * @param value The index of this sample buffer.
     */
    public void setIndex(int value) {
        _index = value;
    }

    /**
     * Get the length of this sample buffer.
     *
     * @return The length of this sample buffer.
     */
    public int getLength() {
        return _length;
    }

    /**
     * Set the length of this sample buffer.
     *
     * @param value The length of this sample buffer.
     */
    public void setLength(int value) {
        _length = value;
    }

    /**
     * Get the previous buffer related to this buffer.
     *
     * @return The previous buffer related to this buffer.
     */
    public AudioBuffer getPreviousBuffer() {
        // Returns the first entry, or null when the array is null or empty.
        return (getPreviousBuffers() == null || ArrayExtensions.getLength(getPreviousBuffers()) == 0) ? null : getPreviousBuffers()[0];
    }

    /**
     * Set the previous buffer related to this buffer.
     *
     * @param value The previous buffer related to this buffer.
     */
    public void setPreviousBuffer(AudioBuffer value) {
        // Passing null clears the list instead of storing a one-element array holding null.
        if (value == null) {
            setPreviousBuffers(null);
        } else {
            setPreviousBuffers(new AudioBuffer[]{value});
        }
    }

    /**
     * Get the previous buffers related to this buffer.
     *
     * @return The previous buffers related to this buffer.
     */
    public AudioBuffer[] getPreviousBuffers() {
        return _previousBuffers;
    }

    /**
     * Set the previous buffers related to this buffer.
     *
     * @param value The previous buffers related to this buffer.
     */
    public void setPreviousBuffers(AudioBuffer[] value) {
        _previousBuffers = value;
    }

    /**
     * 0-fill the sample buffer's data array, effectively silencing any
     * existing audio data.
     */
    public void mute() {
        // Zeroes only the index..index+length window. Clones sharing the array are silenced too.
        BitAssistant.set(getData(), getIndex(), getLength(), (byte) 0);
    }

}
