/*
 * Converts fixed-width integers of 1 to 8 bytes, and byte arrays preceded by such a length, to and
 * from three kinds of byte holder: a ByteCollection, a plain byte array addressed by a start
 * index, and ByteInputStream or ByteOutputStream. Most multi-byte reads copy the needed bytes into
 * the front of a zero-filled 4- or 8-byte array and let BitAssistant decode it, while the
 * odd-width writes cut BitAssistant's 4- or 8-byte encoding down to their leading bytes. Array and
 * collection methods come in pairs: one takes an IntegerHolder that it sets to the position just
 * after the field, so the next call can start there, and the other creates a throwaway holder and
 * drops that position. Stream methods keep no position because the stream moves itself. Opaque
 * methods handle the length prefix first and then the payload, and the array and collection forms
 * start the payload at the holder value the prefix step left.
 */
package fm;

import java.io.ByteArrayOutputStream;

public class LittleEndianBuffer {
    /**
     * Largest length that readStream reads in one call into an array of exactly that size; any
     * longer length is read in pieces of at most this many bytes, 65536, and collected in a
     * growing output buffer.
     */
    private static final int STREAM_CHUNK_SIZE = 65536;
    /**
     * Copies two bytes from bc into the front of a zero-filled 4-byte array and decodes the whole
     * array with BitAssistant.toInteger, so the two upper positions are always zero. The 24-bit
     * version differs only in copying three bytes.
     */
    public static int fromBuffer16(ByteCollection bc, int start) {
        return BitAssistant.toInteger(readPadded(bc, start, 2), 0);
    }

    public static int fromBuffer24(ByteCollection bc, int start) {
        return BitAssistant.toInteger(readPadded(bc, start, 3), 0);
    }

    /**
     * Results of 32 bits and wider are returned as long: the bytes go into the front of a
     * zero-filled 8-byte array decoded by BitAssistant.toLong, so the four bytes read here fill
     * positions 0 to 3 and positions 4 to 7 stay zero.
     */
    public static long fromBuffer32(ByteCollection bc, int start) {
        return BitAssistant.toLong(readPaddedLong(bc, start, 4), 0);
    }

    /**
     * Five bytes fill positions 0 to 4 of the 8-byte array; the 48- and 56-bit versions fill 6 and
     * 7 positions, leaving 2 and 1 zero bytes at the end.
     */
    public static long fromBuffer40(ByteCollection bc, int start) {
        return BitAssistant.toLong(readPaddedLong(bc, start, 5), 0);
    }

    public static long fromBuffer48(ByteCollection bc, int start) {
        return BitAssistant.toLong(readPaddedLong(bc, start, 6), 0);
    }

    public static long fromBuffer56(ByteCollection bc, int start) {
        return BitAssistant.toLong(readPaddedLong(bc, start, 7), 0);
    }

    public static long fromBuffer64(ByteCollection bc, int start) {
        return BitAssistant.toLong(readPaddedLong(bc, start, 8), 0);
    }

    /**
     * Returns the single byte widened to int, so it keeps Java's sign: a stored 0xC8 comes back as
     * -56, not 200. The opaque readers mask it with 0xFF before using it as a length.
     */
    public static int fromBuffer8(ByteCollection bc, int start) {
        return bc.get(start);
    }

    /**
     * The 16-, 32- and 64-bit array readers hand data and start straight to BitAssistant with no
     * copy; only the 24-, 40-, 48- and 56-bit ones build a zero-padded array first.
     */
    public static int fromData16(byte[] data, int start) {
        return BitAssistant.toIntegerFromShort(data, start);
    }

    /**
     * Three bytes from data fill positions 0 to 2 of a 4-byte array and position 3 stays zero, the
     * same positions toBytes24 keeps when writing.
     */
    public static int fromData24(byte[] data, int start) {
        return BitAssistant.toInteger(readPadded(data, start, 3), 0);
    }

    public static long fromData32(byte[] data, int start) {
        return BitAssistant.toLongFromInteger(data, start);
    }

    public static long fromData40(byte[] data, int start) {
        return BitAssistant.toLong(readPaddedLong(data, start, 5), 0);
    }

    public static long fromData48(byte[] data, int start) {
        return BitAssistant.toLong(readPaddedLong(data, start, 6), 0);
    }

    public static long fromData56(byte[] data, int start) {
        return BitAssistant.toLong(readPaddedLong(data, start, 7), 0);
    }

    public static long fromData64(byte[] data, int start) {
        return BitAssistant.toLong(data, start);
    }

    /**
     * Same sign rule as fromBuffer8: a byte of 0xFF reads as -1.
     */
    public static int fromData8(byte[] data, int start) {
        return data[start];
    }

    /**
     * Unlike the collection and array readers, the multi-byte stream readers throw when the stream
     * supplies fewer bytes than the width; see readPaddedFromStream.
     */
    public static int fromStream16(ByteInputStream stream) throws Exception {
        return BitAssistant.toInteger(readPadded(stream, 2), 0);
    }

    public static int fromStream24(ByteInputStream stream) throws Exception {
        return BitAssistant.toInteger(readPadded(stream, 3), 0);
    }

    public static long fromStream32(ByteInputStream stream) throws Exception {
        return BitAssistant.toLong(readPaddedLong(stream, 4), 0);
    }

    public static long fromStream40(ByteInputStream stream) throws Exception {
        return BitAssistant.toLong(readPaddedLong(stream, 5), 0);
    }

    public static long fromStream48(ByteInputStream stream) throws Exception {
        return BitAssistant.toLong(readPaddedLong(stream, 6), 0);
    }

    public static long fromStream56(ByteInputStream stream) throws Exception {
        return BitAssistant.toLong(readPaddedLong(stream, 7), 0);
    }

    public static long fromStream64(ByteInputStream stream) throws Exception {
        return BitAssistant.toLong(readPaddedLong(stream, 8), 0);
    }

    /**
     * Returns whatever ByteInputStream.read() returns, with no padding and no exception;
     * readStreamOpaque8 treats a negative result as no data.
     */
    public static int fromStream8(ByteInputStream stream) {
        return stream.read();
    }

    /**
     * The int-result padding helpers use a 4-byte target and the long-result ones an 8-byte
     * target. The requested count must not exceed that size, which holds for every caller here: 2
     * or 3 into 4, and 4 to 8 into 8.
     */
    private static byte[] readPadded(ByteCollection bc, int start, int size) {
        return copyPadded(bc, 4, start, size);
    }

    private static byte[] readPadded(byte[] data, int start, int length) {
        return copyPadded(data, 4, start, length);
    }

    private static byte[] readPadded(ByteInputStream stream, int length) throws Exception {
        return readPaddedFromStream(stream, 4, length);
    }

    private static byte[] readPaddedLong(ByteCollection bc, int start, int size) {
        return copyPadded(bc, 8, start, size);
    }

    private static byte[] readPaddedLong(byte[] data, int start, int length) {
        return copyPadded(data, 8, start, length);
    }

    private static byte[] readPaddedLong(ByteInputStream stream, int length) throws Exception {
        return readPaddedFromStream(stream, 8, length);
    }

    /**
     * Builds a size-byte array whose first count positions come from bc starting at start and
     * whose remaining positions are zero. Example: size 4, count 3 and collection bytes 0x01 0x02
     * 0x03 at start give {0x01, 0x02, 0x03, 0x00}.
     */
    private static byte[] copyPadded(ByteCollection bc, int size, int start, int count) {
        byte[] result = new byte[size];
        for (int i = 0; i < size; i++) {
            result[i] = 0;
        }

        // A count larger than size would throw ArrayIndexOutOfBoundsException on result; the index
        // into bc is not checked here.
        for (int i = 0; i < count; i++) {
            result[i] = bc.get(start + i);
        }

        return result;
    }

    /**
     * Array twin of the method above. If start + count runs past the end of data, the read of data
     * throws ArrayIndexOutOfBoundsException, so a field cut short at the end of the array fails
     * instead of being zero-filled.
     */
    private static byte[] copyPadded(byte[] data, int size, int start, int count) {
        byte[] result = new byte[size];
        for (int i = 0; i < size; i++) {
            result[i] = 0;
        }

        for (int i = 0; i < count; i++) {
            result[i] = data[start + i];
        }

        return result;
    }

    /**
     * Reads length bytes from the stream into the front of a zero-filled size-byte array, leaving
     * the high positions zero as copyPadded does.
     */
    private static byte[] readPaddedFromStream(ByteInputStream stream, int size, int length) throws Exception {
        byte[] buffer = new byte[size];
        for (int i = 0; i < size; i++) {
            buffer[i] = 0;
        }

        // Only one read call is made, with no retry: any count other than length raises the
        // exception, and the bytes that call did consume are not handed back.
        if (stream.read(buffer, 0, length) != length) {
            throw new Exception("Cannot read value beyond end of stream.");
        }

        return buffer;
    }

    /**
     * Sets index to the position just past the requested range before taking the bytes, so a
     * following read can start from index.getValue(). Example: length 5 from startIndex 10 sets
     * index to 15.
     */
    public static byte[] readBuffer(int length, ByteCollection bc, int startIndex, IntegerHolder index) {
        index.setValue(startIndex + length);
        return bc.getRange(startIndex, length);
    }

    /**
     * Same range copy without a position holder; the caller must add length itself to find the
     * next field.
     */
    public static byte[] readBuffer(int length, ByteCollection bc, int startIndex) {
        return bc.getRange(startIndex, length);
    }

    /**
     * Pattern shared by every overload without a holder: it passes a fresh holder to the holder
     * version, discards the position that version records and returns only the decoded value.
     */
    public static int readBuffer16(ByteCollection bc, int startIndex) {
        IntegerHolder ih = new IntegerHolder(0);
        int temp = readBuffer16(bc, startIndex, ih);
        ih.getValue();
        return temp;
    }

    /**
     * Advances index by the field width, 2 here, before decoding; each fixed-width reader with a
     * holder follows this order, with widths 1 to 8.
     */
    public static int readBuffer16(ByteCollection bc, int startIndex, IntegerHolder index) {
        index.setValue(startIndex + 2);
        return fromBuffer16(bc, startIndex);
    }

    public static int readBuffer24(ByteCollection bc, int startIndex) {
        IntegerHolder i = new IntegerHolder(0);
        int result = readBuffer24(bc, startIndex, i);
        i.getValue();
        return result;
    }

    public static int readBuffer24(ByteCollection bc, int startIndex, IntegerHolder index) {
        index.setValue(startIndex + 3);
        return fromBuffer24(bc, startIndex);
    }

    public static long readBuffer32(ByteCollection bc, int startIndex, IntegerHolder index) {
        index.setValue(startIndex + 4);
        return fromBuffer32(bc, startIndex);
    }

    public static long readBuffer32(ByteCollection bc, int startIndex) {
        IntegerHolder i = new IntegerHolder(0);
        long result = readBuffer32(bc, startIndex, i);
        i.getValue();
        return result;
    }

    public static long readBuffer40(ByteCollection bc, int startIndex, IntegerHolder index) {
        index.setValue(startIndex + 5);
        return fromBuffer40(bc, startIndex);
    }

    public static long readBuffer40(ByteCollection bc, int startIndex) {
        IntegerHolder i = new IntegerHolder(0);
        long result = readBuffer40(bc, startIndex, i);
        i.getValue();
        return result;
    }

    public static long readBuffer48(ByteCollection bc, int startIndex) {
        IntegerHolder i = new IntegerHolder(0);
        long result = readBuffer48(bc, startIndex, i);
        i.getValue();
        return result;
    }

    public static long readBuffer48(ByteCollection bc, int startIndex, IntegerHolder index) {
        index.setValue(startIndex + 6);
        return fromBuffer48(bc, startIndex);
    }

    public static long readBuffer56(ByteCollection bc, int startIndex, IntegerHolder index) {
        index.setValue(startIndex + 7);
        return fromBuffer56(bc, startIndex);
    }

    public static long readBuffer56(ByteCollection bc, int startIndex) {
        IntegerHolder i = new IntegerHolder(0);
        long result = readBuffer56(bc, startIndex, i);
        i.getValue();
        return result;
    }

    public static long readBuffer64(ByteCollection bc, int startIndex, IntegerHolder index) {
        index.setValue(startIndex + 8);
        return fromBuffer64(bc, startIndex);
    }

    public static long readBuffer64(ByteCollection bc, int startIndex) {
        IntegerHolder i = new IntegerHolder(0);
        long result = readBuffer64(bc, startIndex, i);
        i.getValue();
        return result;
    }

    public static int readBuffer8(ByteCollection bc, int startIndex) {
        IntegerHolder i = new IntegerHolder(0);
        int result = readBuffer8(bc, startIndex, i);
        i.getValue();
        return result;
    }

    public static int readBuffer8(ByteCollection bc, int startIndex, IntegerHolder index) {
        index.setValue(startIndex + 1);
        return fromBuffer8(bc, startIndex);
    }

    public static byte[] readBufferOpaque16(ByteCollection bc, int startIndex) {
        IntegerHolder index = new IntegerHolder(0);
        byte[] result = readBufferOpaque16(bc, startIndex, index);
        index.getValue();
        return result;
    }

    /**
     * Reads a 16-bit length, which also moves index past it, then takes that many bytes from the
     * new index. Example: startIndex 10 and a length field of 5 give the bytes at 12 to 16 and
     * leave index at 17.
     */
    public static byte[] readBufferOpaque16(ByteCollection bc, int startIndex, IntegerHolder index) {
        int length = readBuffer16(bc, startIndex, index);
        return readBuffer(length, bc, index.getValue(), index);
    }

    public static byte[] readBufferOpaque24(ByteCollection bc, int startIndex) {
        IntegerHolder index = new IntegerHolder(0);
        byte[] result = readBufferOpaque24(bc, startIndex, index);
        index.getValue();
        return result;
    }

    public static byte[] readBufferOpaque24(ByteCollection bc, int startIndex, IntegerHolder index) {
        int length = readBuffer24(bc, startIndex, index);
        return readBuffer(length, bc, index.getValue(), index);
    }

    /**
     * The cast keeps only the low 32 bits of the long, so a decoded value of 2147483648 becomes
     * the int -2147483648.
     */
    public static byte[] readBufferOpaque32(ByteCollection bc, int startIndex, IntegerHolder index) {
        int length = (int) readBuffer32(bc, startIndex, index);
        return readBuffer(length, bc, index.getValue(), index);
    }

    public static byte[] readBufferOpaque32(ByteCollection bc, int startIndex) {
        IntegerHolder index = new IntegerHolder(0);
        byte[] result = readBufferOpaque32(bc, startIndex, index);
        index.getValue();
        return result;
    }

    /**
     * The & 0xFF undoes the sign extension of readBuffer8 and gives a length from 0 to 255: a
     * prefix byte of 0xC8 reads as -56 and masks to 200.
     */
    public static byte[] readBufferOpaque8(ByteCollection bc, int startIndex, IntegerHolder index) {
        int length = readBuffer8(bc, startIndex, index) & 0xFF;
        return readBuffer(length, bc, index.getValue(), index);
    }

    public static byte[] readBufferOpaque8(ByteCollection bc, int startIndex) {
        IntegerHolder index = new IntegerHolder(0);
        byte[] result = readBufferOpaque8(bc, startIndex, index);
        index.getValue();
        return result;
    }

    /**
     * Array counterpart of readBuffer: returns length bytes of data from startIndex through
     * BitAssistant.subArray.
     */
    public static byte[] readData(int length, byte[] data, int startIndex) {
        return BitAssistant.subArray(data, startIndex, length);
    }

    /**
     * Sets the holder to startIndex + length before copying, in the same order as readBuffer.
     */
    public static byte[] readData(int length, byte[] data, int startIndex, IntegerHolder index) {
        index.setValue(startIndex + length);
        return BitAssistant.subArray(data, startIndex, length);
    }

    /**
     * The array fixed-width readers mirror the collection ones: index moves to startIndex plus the
     * width, then the value is decoded from startIndex.
     */
    public static int readData16(byte[] data, int startIndex, IntegerHolder index) {
        index.setValue(startIndex + 2);
        return fromData16(data, startIndex);
    }

    public static int readData16(byte[] data, int startIndex) {
        IntegerHolder index = new IntegerHolder(0);
        int result = readData16(data, startIndex, index);
        index.getValue();
        return result;
    }

    public static int readData24(byte[] data, int startIndex, IntegerHolder index) {
        index.setValue(startIndex + 3);
        return fromData24(data, startIndex);
    }

    public static int readData24(byte[] data, int startIndex) {
        IntegerHolder index = new IntegerHolder(0);
        int result = readData24(data, startIndex, index);
        index.getValue();
        return result;
    }

    public static long readData32(byte[] data, int startIndex, IntegerHolder index) {
        index.setValue(startIndex + 4);
        return fromData32(data, startIndex);
    }

    public static long readData32(byte[] data, int startIndex) {
        IntegerHolder index = new IntegerHolder(0);
        long result = readData32(data, startIndex, index);
        index.getValue();
        return result;
    }

    public static long readData40(byte[] data, int startIndex, IntegerHolder index) {
        index.setValue(startIndex + 5);
        return fromData40(data, startIndex);
    }

    public static long readData40(byte[] data, int startIndex) {
        IntegerHolder index = new IntegerHolder(0);
        long result = readData40(data, startIndex, index);
        index.getValue();
        return result;
    }

    public static long readData48(byte[] data, int startIndex) {
        IntegerHolder index = new IntegerHolder(0);
        long result = readData48(data, startIndex, index);
        index.getValue();
        return result;
    }

    public static long readData48(byte[] data, int startIndex, IntegerHolder index) {
        index.setValue(startIndex + 6);
        return fromData48(data, startIndex);
    }

    public static long readData56(byte[] data, int startIndex) {
        IntegerHolder index = new IntegerHolder(0);
        long result = readData56(data, startIndex, index);
        index.getValue();
        return result;
    }

    public static long readData56(byte[] data, int startIndex, IntegerHolder index) {
        index.setValue(startIndex + 7);
        return fromData56(data, startIndex);
    }

    public static long readData64(byte[] data, int startIndex, IntegerHolder index) {
        index.setValue(startIndex + 8);
        return fromData64(data, startIndex);
    }

    public static long readData64(byte[] data, int startIndex) {
        IntegerHolder index = new IntegerHolder(0);
        long result = readData64(data, startIndex, index);
        index.getValue();
        return result;
    }

    public static int readData8(byte[] data, int startIndex) {
        IntegerHolder index = new IntegerHolder(0);
        int result = readData8(data, startIndex, index);
        index.getValue();
        return result;
    }

    public static int readData8(byte[] data, int startIndex, IntegerHolder index) {
        index.setValue(startIndex + 1);
        return fromData8(data, startIndex);
    }

    /**
     * Same two-step layout as readBufferOpaque16: the prefix read sets index, and that value
     * becomes the start of the payload and is then moved past it.
     */
    public static byte[] readDataOpaque16(byte[] data, int startIndex, IntegerHolder index) {
        int length = readData16(data, startIndex, index);
        return readData(length, data, index.getValue(), index);
    }

    public static byte[] readDataOpaque16(byte[] data, int startIndex) {
        IntegerHolder index = new IntegerHolder(0);
        byte[] result = readDataOpaque16(data, startIndex, index);
        index.getValue();
        return result;
    }

    public static byte[] readDataOpaque24(byte[] data, int startIndex) {
        IntegerHolder index = new IntegerHolder(0);
        byte[] result = readDataOpaque24(data, startIndex, index);
        index.getValue();
        return result;
    }

    public static byte[] readDataOpaque24(byte[] data, int startIndex, IntegerHolder index) {
        int length = readData24(data, startIndex, index);
        return readData(length, data, index.getValue(), index);
    }

    public static byte[] readDataOpaque32(byte[] data, int startIndex) {
        IntegerHolder index = new IntegerHolder(0);
        byte[] result = readDataOpaque32(data, startIndex, index);
        index.getValue();
        return result;
    }

    /**
     * Same low-32-bit cast as readBufferOpaque32.
     */
    public static byte[] readDataOpaque32(byte[] data, int startIndex, IntegerHolder index) {
        int length = (int) readData32(data, startIndex, index);
        return readData(length, data, index.getValue(), index);
    }

    public static byte[] readDataOpaque8(byte[] data, int startIndex) {
        IntegerHolder index = new IntegerHolder(0);
        byte[] result = readDataOpaque8(data, startIndex, index);
        index.getValue();
        return result;
    }

    /**
     * Masked like readBufferOpaque8, so prefix bytes 0x80 to 0xFF give lengths 128 to 255 instead
     * of negative numbers.
     */
    public static byte[] readDataOpaque8(byte[] data, int startIndex, IntegerHolder index) {
        int length = readData8(data, startIndex, index) & 0xFF;
        return readData(length, data, index.getValue(), index);
    }

    /**
     * Reads up to length bytes and returns only what the stream delivered, so the result can be
     * shorter than length; unlike the fixed-width stream readers it raises no exception on a short
     * stream. A negative length reaches new byte[length] and throws NegativeArraySizeException.
     */
    public static byte[] readStream(int length, ByteInputStream stream) {
        if (length <= STREAM_CHUNK_SIZE) {
            byte[] buffer = new byte[length];
            int l = stream.read(buffer, 0, length);
            // A short read is trimmed to the l bytes received, so the result's length shows how
            // much actually arrived.
            if (l != length) {
                return BitAssistant.subArray(buffer, 0, l);
            }
            return buffer;
        }

        // Larger payloads are collected in chunks so memory only grows with the data actually present.
        ByteArrayOutputStream output = new ByteArrayOutputStream(STREAM_CHUNK_SIZE);
        // One reusable chunk buffer is filled on each pass and appended to output; each read asks
        // for at most 65536 bytes or what remains, whichever is smaller.
        byte[] chunk = new byte[STREAM_CHUNK_SIZE];
        int remaining = length;
        while (remaining > 0) {
            int count = Math.min(remaining, chunk.length);
            int l = stream.read(chunk, 0, count);
            // A read returning zero or less ends the loop with whatever has been collected so far.
            if (l <= 0) {
                break;
            }
            output.write(chunk, 0, l);
            remaining -= l;
            // A read that returns fewer bytes than asked is taken as the end of the data. Example:
            // length 150000 reads 65536 and then asks for 65536 again; if only 40000 arrive, they
            // are appended and the result holds 105536 bytes.
            if (l != count) {
                break;
            }
        }
        return output.toByteArray();
    }

    /**
     * The readStream fixed-width methods only forward to the matching fromStream method and share
     * its end-of-stream exception.
     */
    public static int readStream16(ByteInputStream stream) throws Exception {
        return fromStream16(stream);
    }

    public static int readStream24(ByteInputStream stream) throws Exception {
        return fromStream24(stream);
    }

    public static long readStream32(ByteInputStream stream) throws Exception {
        return fromStream32(stream);
    }

    public static long readStream40(ByteInputStream stream) throws Exception {
        return fromStream40(stream);
    }

    public static long readStream48(ByteInputStream stream) throws Exception {
        return fromStream48(stream);
    }

    public static long readStream56(ByteInputStream stream) throws Exception {
        return fromStream56(stream);
    }

    public static long readStream64(ByteInputStream stream) throws Exception {
        return fromStream64(stream);
    }

    public static int readStream8(ByteInputStream stream) {
        return fromStream8(stream);
    }

    /**
     * A negative decoded length returns null instead of reading; otherwise the payload goes
     * through readStream and may come back shorter than the prefix says.
     */
    public static byte[] readStreamOpaque16(ByteInputStream stream) throws Exception {
        int length = readStream16(stream);
        if (length < 0) {
            return null;
        }
        return readStream(length, stream);
    }

    public static byte[] readStreamOpaque24(ByteInputStream stream) throws Exception {
        int length = readStream24(stream);
        if (length < 0) {
            return null;
        }
        return readStream(length, stream);
    }

    public static byte[] readStreamOpaque32(ByteInputStream stream) throws Exception {
        // The long-to-int cast keeps the low 32 bits, so a decoded value from 2147483648 to
        // 4294967295 becomes a negative int and takes the null branch.
        int length = (int) readStream32(stream);
        if (length < 0) {
            return null;
        }
        return readStream(length, stream);
    }

    /**
     * Has no throws clause because the 8-bit length comes from a single read() with no
     * end-of-stream exception; only a negative result yields null.
     */
    public static byte[] readStreamOpaque8(ByteInputStream stream) {
        int length = readStream8(stream);
        if (length < 0) {
            return null;
        }
        return readStream(length, stream);
    }

    /**
     * The 16-, 32- and 64-bit encoders call dedicated BitAssistant conversions; only the 24-, 40-,
     * 48- and 56-bit ones cut a wider encoding down.
     */
    public static byte[] toBytes16(int value) {
        return BitAssistant.getShortBytesFromInteger(value);
    }

    /**
     * Keeps the first 3 bytes of the 4-byte encoding, the low ones. The dropped byte is not
     * checked against value.
     */
    public static byte[] toBytes24(int value) {
        return BitAssistant.subArray(BitAssistant.getIntegerBytes(value), 0, 3);
    }

    /**
     * Takes a long, matching the long returned by the 32-bit readers, and leaves the conversion to
     * BitAssistant.getIntegerBytesFromLong.
     */
    public static byte[] toBytes32(long value) {
        return BitAssistant.getIntegerBytesFromLong(value);
    }

    /**
     * Keeps the first 5 bytes of the 8-byte encoding, the low ones. The 48- and 56-bit versions
     * keep 6 and 7 bytes.
     */
    public static byte[] toBytes40(long value) {
        return BitAssistant.subArray(BitAssistant.getLongBytes(value), 0, 5);
    }

    public static byte[] toBytes48(long value) {
        return BitAssistant.subArray(BitAssistant.getLongBytes(value), 0, 6);
    }

    public static byte[] toBytes56(long value) {
        return BitAssistant.subArray(BitAssistant.getLongBytes(value), 0, 7);
    }

    public static byte[] toBytes64(long value) {
        return BitAssistant.getLongBytes(value);
    }

    /**
     * The byte cast keeps the low 8 bits: 200 is stored as 0xC8 and 0x1FF as 0xFF.
     */
    public static byte[] toBytes8(int value) {
        return new byte[] { (byte) value };
    }

    /**
     * Appends data to bc; every writeBuffer method ends here, so the collection grows by the
     * encoded bytes on each call.
     */
    public static void writeBuffer(byte[] data, ByteCollection bc) {
        bc.addRange(data);
    }

    public static void writeBuffer16(int value, ByteCollection bc) {
        byte[] bytes = toBytes16(value);
        writeBuffer(bytes, bc);
    }

    public static void writeBuffer24(int value, ByteCollection bc) {
        byte[] bytes = toBytes24(value);
        writeBuffer(bytes, bc);
    }

    public static void writeBuffer32(long value, ByteCollection bc) {
        byte[] bytes = toBytes32(value);
        writeBuffer(bytes, bc);
    }

    public static void writeBuffer40(long value, ByteCollection bc) {
        byte[] bytes = toBytes40(value);
        writeBuffer(bytes, bc);
    }

    public static void writeBuffer48(long value, ByteCollection bc) {
        byte[] bytes = toBytes48(value);
        writeBuffer(bytes, bc);
    }

    public static void writeBuffer56(long value, ByteCollection bc) {
        byte[] bytes = toBytes56(value);
        writeBuffer(bytes, bc);
    }

    public static void writeBuffer64(long value, ByteCollection bc) {
        byte[] bytes = toBytes64(value);
        writeBuffer(bytes, bc);
    }

    public static void writeBuffer8(int value, ByteCollection bc) {
        byte[] bytes = toBytes8(value);
        writeBuffer(bytes, bc);
    }

    /**
     * Writes the payload length as a 16-bit prefix and then the payload itself, the layout
     * readBufferOpaque16 reads back; the prefix has to go first for a reader to learn the length
     * before the data.
     */
    public static void writeBufferOpaque16(byte[] data, ByteCollection bc) {
        writeBuffer16(ArrayExtensions.getLength(data), bc);
        writeBuffer(data, bc);
    }

    public static void writeBufferOpaque24(byte[] data, ByteCollection bc) {
        writeBuffer24(ArrayExtensions.getLength(data), bc);
        writeBuffer(data, bc);
    }

    /**
     * The int length from ArrayExtensions.getLength widens to long for the 32-bit and wider prefix
     * writers with no change in value.
     */
    public static void writeBufferOpaque32(byte[] data, ByteCollection bc) {
        writeBuffer32(ArrayExtensions.getLength(data), bc);
        writeBuffer(data, bc);
    }

    public static void writeBufferOpaque40(byte[] data, ByteCollection bc) {
        writeBuffer40(ArrayExtensions.getLength(data), bc);
        writeBuffer(data, bc);
    }

    public static void writeBufferOpaque48(byte[] data, ByteCollection bc) {
        writeBuffer48(ArrayExtensions.getLength(data), bc);
        writeBuffer(data, bc);
    }

    public static void writeBufferOpaque56(byte[] data, ByteCollection bc) {
        writeBuffer56(ArrayExtensions.getLength(data), bc);
        writeBuffer(data, bc);
    }

    public static void writeBufferOpaque64(byte[] data, ByteCollection bc) {
        writeBuffer64(ArrayExtensions.getLength(data), bc);
        writeBuffer(data, bc);
    }

    /**
     * The length passes through toBytes8, which keeps its low 8 bits, so the prefix equals the
     * payload length only for payloads of at most 255 bytes; a 300-byte payload would carry a
     * prefix of 44.
     */
    public static void writeBufferOpaque8(byte[] data, ByteCollection bc) {
        writeBuffer8(ArrayExtensions.getLength(data), bc);
        writeBuffer(data, bc);
    }

    /**
     * Copies all of data into targetData at targetIndex and drops the end position the holder
     * version records.
     */
    public static void writeData(byte[] data, byte[] targetData, int targetIndex) {
        IntegerHolder ih = new IntegerHolder(0);
        writeData(data, targetData, targetIndex, ih);
        ih.getValue();
    }

    /**
     * Copies length bytes of data from offset into targetData at targetIndex, then sets
     * targetOffset to targetIndex + length, the first free position after the copy. Example: 4
     * bytes at targetIndex 6 leave targetOffset at 10. targetData is a fixed Java array, so it
     * must already have room for the copy.
     */
    public static void writeData(byte[] data, int offset, int length, byte[] targetData, int targetIndex, IntegerHolder targetOffset) {
        BitAssistant.copy(data, offset, targetData, targetIndex, length);
        targetOffset.setValue(targetIndex + length);
    }

    /**
     * Whole-array form: offset 0 and the length reported by ArrayExtensions.getLength.
     */
    public static void writeData(byte[] data, byte[] targetData, int targetIndex, IntegerHolder targetOffset) {
        writeData(data, 0, ArrayExtensions.getLength(data), targetData, targetIndex, targetOffset);
    }

    public static void writeData(byte[] data, int offset, int length, byte[] targetData, int targetIndex) {
        IntegerHolder ih = new IntegerHolder(0);
        writeData(data, offset, length, targetData, targetIndex, ih);
        ih.getValue();
    }

    /**
     * Each fixed-width array writer encodes value with the matching toBytes method and copies it
     * in, leaving targetOffset just past the encoded bytes.
     */
    public static void writeData16(int value, byte[] targetData, int targetIndex, IntegerHolder targetOffset) {
        writeData(toBytes16(value), targetData, targetIndex, targetOffset);
    }

    public static void writeData16(int value, byte[] targetData, int targetIndex) {
        IntegerHolder ih = new IntegerHolder(0);
        writeData16(value, targetData, targetIndex, ih);
        ih.getValue();
    }

    public static void writeData24(int value, byte[] targetData, int targetIndex) {
        IntegerHolder ih = new IntegerHolder(0);
        writeData24(value, targetData, targetIndex, ih);
        ih.getValue();
    }

    public static void writeData24(int value, byte[] targetData, int targetIndex, IntegerHolder targetOffset) {
        writeData(toBytes24(value), targetData, targetIndex, targetOffset);
    }

    public static void writeData32(long value, byte[] targetData, int targetIndex, IntegerHolder targetOffset) {
        writeData(toBytes32(value), targetData, targetIndex, targetOffset);
    }

    public static void writeData32(long value, byte[] targetData, int targetIndex) {
        IntegerHolder ih = new IntegerHolder(0);
        writeData32(value, targetData, targetIndex, ih);
        ih.getValue();
    }

    public static void writeData40(long value, byte[] targetData, int targetIndex) {
        IntegerHolder ih = new IntegerHolder(0);
        writeData40(value, targetData, targetIndex, ih);
        ih.getValue();
    }

    public static void writeData40(long value, byte[] targetData, int targetIndex, IntegerHolder targetOffset) {
        writeData(toBytes40(value), targetData, targetIndex, targetOffset);
    }

    public static void writeData48(long value, byte[] targetData, int targetIndex, IntegerHolder targetOffset) {
        writeData(toBytes48(value), targetData, targetIndex, targetOffset);
    }

    public static void writeData48(long value, byte[] targetData, int targetIndex) {
        IntegerHolder ih = new IntegerHolder(0);
        writeData48(value, targetData, targetIndex, ih);
        ih.getValue();
    }

    public static void writeData56(long value, byte[] targetData, int targetIndex, IntegerHolder targetOffset) {
        writeData(toBytes56(value), targetData, targetIndex, targetOffset);
    }

    public static void writeData56(long value, byte[] targetData, int targetIndex) {
        IntegerHolder ih = new IntegerHolder(0);
        writeData56(value, targetData, targetIndex, ih);
        ih.getValue();
    }

    public static void writeData64(long value, byte[] targetData, int targetIndex) {
        IntegerHolder ih = new IntegerHolder(0);
        writeData64(value, targetData, targetIndex, ih);
        ih.getValue();
    }

    public static void writeData64(long value, byte[] targetData, int targetIndex, IntegerHolder targetOffset) {
        writeData(toBytes64(value), targetData, targetIndex, targetOffset);
    }

    public static void writeData8(int value, byte[] targetData, int targetIndex) {
        IntegerHolder ih = new IntegerHolder(0);
        writeData8(value, targetData, targetIndex, ih);
        ih.getValue();
    }

    public static void writeData8(int value, byte[] targetData, int targetIndex, IntegerHolder targetOffset) {
        writeData(toBytes8(value), targetData, targetIndex, targetOffset);
    }

    public static void writeDataOpaque16(byte[] data, byte[] targetData, int targetIndex) {
        IntegerHolder ih = new IntegerHolder(0);
        writeDataOpaque16(data, targetData, targetIndex, ih);
        ih.getValue();
    }

    /**
     * The prefix write sets targetOffset past the prefix, and the payload copy then starts from
     * that holder value and moves it past the payload, so the two calls must run in this order.
     * Example: with a 2-byte prefix, 3 bytes written at targetIndex 0 occupy positions 2 to 4 and
     * leave targetOffset at 5.
     */
    public static void writeDataOpaque16(byte[] data, byte[] targetData, int targetIndex, IntegerHolder targetOffset) {
        writeData16(ArrayExtensions.getLength(data), targetData, targetIndex, targetOffset);
        writeData(data, targetData, targetOffset.getValue(), targetOffset);
    }

    public static void writeDataOpaque24(byte[] data, byte[] targetData, int targetIndex, IntegerHolder targetOffset) {
        writeData24(ArrayExtensions.getLength(data), targetData, targetIndex, targetOffset);
        writeData(data, targetData, targetOffset.getValue(), targetOffset);
    }

    public static void writeDataOpaque24(byte[] data, byte[] targetData, int targetIndex) {
        IntegerHolder ih = new IntegerHolder(0);
        writeDataOpaque24(data, targetData, targetIndex, ih);
        ih.getValue();
    }

    public static void writeDataOpaque32(byte[] data, byte[] targetData, int targetIndex, IntegerHolder targetOffset) {
        writeData32(ArrayExtensions.getLength(data), targetData, targetIndex, targetOffset);
        writeData(data, targetData, targetOffset.getValue(), targetOffset);
    }

    public static void writeDataOpaque32(byte[] data, byte[] targetData, int targetIndex) {
        IntegerHolder ih = new IntegerHolder(0);
        writeDataOpaque32(data, targetData, targetIndex, ih);
        ih.getValue();
    }

    public static void writeDataOpaque40(byte[] data, byte[] targetData, int targetIndex, IntegerHolder targetOffset) {
        writeData40(ArrayExtensions.getLength(data), targetData, targetIndex, targetOffset);
        writeData(data, targetData, targetOffset.getValue(), targetOffset);
    }

    public static void writeDataOpaque40(byte[] data, byte[] targetData, int targetIndex) {
        IntegerHolder ih = new IntegerHolder(0);
        writeDataOpaque40(data, targetData, targetIndex, ih);
        ih.getValue();
    }

    public static void writeDataOpaque48(byte[] data, byte[] targetData, int targetIndex, IntegerHolder targetOffset) {
        writeData48(ArrayExtensions.getLength(data), targetData, targetIndex, targetOffset);
        writeData(data, targetData, targetOffset.getValue(), targetOffset);
    }

    public static void writeDataOpaque48(byte[] data, byte[] targetData, int targetIndex) {
        IntegerHolder ih = new IntegerHolder(0);
        writeDataOpaque48(data, targetData, targetIndex, ih);
        ih.getValue();
    }

    public static void writeDataOpaque56(byte[] data, byte[] targetData, int targetIndex, IntegerHolder targetOffset) {
        writeData56(ArrayExtensions.getLength(data), targetData, targetIndex, targetOffset);
        writeData(data, targetData, targetOffset.getValue(), targetOffset);
    }

    public static void writeDataOpaque56(byte[] data, byte[] targetData, int targetIndex) {
        IntegerHolder ih = new IntegerHolder(0);
        writeDataOpaque56(data, targetData, targetIndex, ih);
        ih.getValue();
    }

    public static void writeDataOpaque64(byte[] data, byte[] targetData, int targetIndex) {
        IntegerHolder ih = new IntegerHolder(0);
        writeDataOpaque64(data, targetData, targetIndex, ih);
        ih.getValue();
    }

    public static void writeDataOpaque64(byte[] data, byte[] targetData, int targetIndex, IntegerHolder targetOffset) {
        writeData64(ArrayExtensions.getLength(data), targetData, targetIndex, targetOffset);
        writeData(data, targetData, targetOffset.getValue(), targetOffset);
    }

    /**
     * The prefix follows the same low-8-bit rule as writeBufferOpaque8.
     */
    public static void writeDataOpaque8(byte[] data, byte[] targetData, int targetIndex, IntegerHolder targetOffset) {
        writeData8(ArrayExtensions.getLength(data), targetData, targetIndex, targetOffset);
        writeData(data, targetData, targetOffset.getValue(), targetOffset);
    }

    public static void writeDataOpaque8(byte[] data, byte[] targetData, int targetIndex) {
        IntegerHolder ih = new IntegerHolder(0);
        writeDataOpaque8(data, targetData, targetIndex, ih);
        ih.getValue();
    }

    /**
     * Hands the bytes to ByteOutputStream.writeBuffer; the stream tracks its own position, so no
     * stream writer takes a holder.
     */
    public static void writeStream(byte[] data, ByteOutputStream stream) {
        stream.writeBuffer(data);
    }

    public static void writeStream16(int value, ByteOutputStream stream) {
        writeStream(toBytes16(value), stream);
    }

    public static void writeStream24(int value, ByteOutputStream stream) {
        writeStream(toBytes24(value), stream);
    }

    public static void writeStream32(long value, ByteOutputStream stream) {
        writeStream(toBytes32(value), stream);
    }

    public static void writeStream40(long value, ByteOutputStream stream) {
        writeStream(toBytes40(value), stream);
    }

    public static void writeStream48(long value, ByteOutputStream stream) {
        writeStream(toBytes48(value), stream);
    }

    public static void writeStream56(long value, ByteOutputStream stream) {
        writeStream(toBytes56(value), stream);
    }

    public static void writeStream64(long value, ByteOutputStream stream) {
        writeStream(toBytes64(value), stream);
    }

    public static void writeStream8(int value, ByteOutputStream stream) {
        writeStream(toBytes8(value), stream);
    }

    /**
     * Length prefix first, then payload, the order readStreamOpaque16 expects.
     */
    public static void writeStreamOpaque16(byte[] data, ByteOutputStream stream) {
        writeStream16(ArrayExtensions.getLength(data), stream);
        writeStream(data, stream);
    }

    public static void writeStreamOpaque24(byte[] data, ByteOutputStream stream) {
        writeStream24(ArrayExtensions.getLength(data), stream);
        writeStream(data, stream);
    }

    public static void writeStreamOpaque32(byte[] data, ByteOutputStream stream) {
        writeStream32(ArrayExtensions.getLength(data), stream);
        writeStream(data, stream);
    }

    public static void writeStreamOpaque40(byte[] data, ByteOutputStream stream) {
        writeStream40(ArrayExtensions.getLength(data), stream);
        writeStream(data, stream);
    }

    public static void writeStreamOpaque48(byte[] data, ByteOutputStream stream) {
        writeStream48(ArrayExtensions.getLength(data), stream);
        writeStream(data, stream);
    }

    public static void writeStreamOpaque56(byte[] data, ByteOutputStream stream) {
        writeStream56(ArrayExtensions.getLength(data), stream);
        writeStream(data, stream);
    }

    public static void writeStreamOpaque64(byte[] data, ByteOutputStream stream) {
        writeStream64(ArrayExtensions.getLength(data), stream);
        writeStream(data, stream);
    }

    /**
     * The 8-bit prefix goes through toBytes8 and keeps only the low 8 bits of the length.
     */
    public static void writeStreamOpaque8(byte[] data, ByteOutputStream stream) {
        writeStream8(ArrayExtensions.getLength(data), stream);
        writeStream(data, stream);
    }

}
