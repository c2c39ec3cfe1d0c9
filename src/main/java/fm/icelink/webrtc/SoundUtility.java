/*
 * Converts little-endian byte groups in a byte array to and from 16-bit signed samples and 32-bit
 * floats, at a byte offset the caller gives.
 */
package fm.icelink.webrtc;

/**
 * Provides utility functions for working with audio samples.
 */
public class SoundUtility {

    public static short readPcmShort(byte[] data, int i) {
        // Low byte first; masking with 0xFF stops sign extension and the short cast restores the
        // sign, so bytes 0x00, 0x80 read as -32768.
        return (short)((data[i + 0] & 0xFF) << 0 | (data[i + 1] & 0xFF) << 8);
    }

    public static void writePcmShort(short value, byte[] data, int i) {
        data[i + 0] = (byte)((value >> 0) & 0xFF);
        data[i + 1] = (byte)((value >> 8) & 0xFF);
    }

    public static float readPcmFloat(byte[] data, int i) {
        // Rebuilds the IEEE 754 bit pattern low byte first, matching the order writePcmFloat
        // stores.
        return Float.intBitsToFloat((data[i + 0] & 0xFF) << 0 | (data[i + 1] & 0xFF) << 8 | (data[i + 2] & 0xFF) << 16 | (data[i + 3] & 0xFF) << 24);
    }

    public static void writePcmFloat(float value, byte[] data, int i) {
        int bits = Float.floatToIntBits(value);
        data[i + 0] = (byte)((bits >> 0) & 0xFF);
        data[i + 1] = (byte)((bits >> 8) & 0xFF);
        data[i + 2] = (byte)((bits >> 16) & 0xFF);
        data[i + 3] = (byte)((bits >> 24) & 0xFF);
    }

}
