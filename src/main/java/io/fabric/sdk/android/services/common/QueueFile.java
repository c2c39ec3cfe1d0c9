package io.fabric.sdk.android.services.common;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.NoSuchElementException;

/**
 * A first-in first-out queue of byte arrays kept in a file. The file is a ring: a 16-byte header
 * (file length, element count, positions of the first and last elements), then the elements, each
 * a 4-byte length and its data, wrapping from the file's end to just past the header. Taking the
 * first element moves no data; a full file doubles, and the part that wrapped moves to follow the
 * old end.
 */
public class QueueFile implements Closeable {

    static final int INITIAL_LENGTH = 4096;
    static final int HEADER_LENGTH = 16;

    final RandomAccessFile randomAccessFile;
    int fileLength;
    private int elementCount;
    private QueueElement first;
    private QueueElement last;

    /**
     * Opens the queue kept in the file, making an empty one if the file is new or empty.
     */
    public QueueFile(File file) throws IOException {
        // "rwd" writes file content to the device on every write, so a crash loses no completed
        // write.
        randomAccessFile = new RandomAccessFile(file, "rwd");
        if (randomAccessFile.length() == 0) {
            // A new or empty file becomes 4096 bytes with the header of an empty queue: count 0,
            // both positions 0.
            randomAccessFile.setLength(INITIAL_LENGTH);
            writeHeader(INITIAL_LENGTH, 0, 0, 0);
        }
        randomAccessFile.seek(0);
        fileLength = randomAccessFile.readInt();
        // The header claims more bytes than the file holds, so the ring cannot be read safely.
        if (fileLength > randomAccessFile.length()) {
            throw new IOException("File is truncated: " + fileLength + " > " + randomAccessFile.length());
        }
        elementCount = randomAccessFile.readInt();
        int firstPosition = randomAccessFile.readInt();
        int lastPosition = randomAccessFile.readInt();
        // Position 0 is inside the header, so it marks no element, as in an empty queue.
        first = readElement(firstPosition);
        last = readElement(lastPosition);
    }

    static <T> T checkNotNull(T object, String name) {
        if (object == null) {
            throw new NullPointerException(name);
        }
        return object;
    }

    private void writeHeader(int length, int count, int firstPosition, int lastPosition) throws IOException {
        randomAccessFile.seek(0);
        randomAccessFile.write(ByteBuffer.allocate(HEADER_LENGTH).putInt(length).putInt(count)
                .putInt(firstPosition).putInt(lastPosition).array());
    }

    private QueueElement readElement(int position) throws IOException {
        if (position == 0) {
            return QueueElement.NULL;
        }
        byte[] length = new byte[QueueElement.HEADER_LENGTH];
        readWrapped(position, length, 0, length.length);
        return new QueueElement(position, ByteBuffer.wrap(length).getInt());
    }

    /**
     * The position in the file of a position that may have run past its end.
     */
    int wrapPosition(int position) {
        // Handles overruns of less than one ring. With fileLength 4096, position 4100 becomes 16 +
        // 4100 - 4096 = 20, just past the header.
        return position < fileLength ? position : HEADER_LENGTH + position - fileLength;
    }

    void readWrapped(int position, byte[] buffer, int offset, int count) throws IOException {
        position = wrapPosition(position);
        // Bytes up to the file's end; any rest continues right after the header, not at 0.
        int before = Math.min(count, fileLength - position);
        randomAccessFile.seek(position);
        randomAccessFile.readFully(buffer, offset, before);
        if (before < count) {
            randomAccessFile.seek(HEADER_LENGTH);
            randomAccessFile.readFully(buffer, offset + before, count - before);
        }
    }

    private void writeWrapped(int position, byte[] buffer, int offset, int count) throws IOException {
        position = wrapPosition(position);
        int before = Math.min(count, fileLength - position);
        randomAccessFile.seek(position);
        randomAccessFile.write(buffer, offset, before);
        if (before < count) {
            randomAccessFile.seek(HEADER_LENGTH);
            randomAccessFile.write(buffer, offset + before, count - before);
        }
    }

    private int usedBytes() {
        if (elementCount == 0) {
            return HEADER_LENGTH;
        }
        // End of the last element, which may run past fileLength when its data wraps.
        int end = last.position + QueueElement.HEADER_LENGTH + last.length;
        // Wrapped case counts from 0, so the header is included. Example: fileLength 4096, first
        // at 4000, last at 100 with 50 bytes: end 154, used 154 + 4096 - 4000 = 250.
        return last.position >= first.position ? HEADER_LENGTH + end - first.position : end + fileLength - first.position;
    }

    private void expandIfNecessary(int needed) throws IOException {
        int remaining = fileLength - usedBytes();
        if (remaining >= needed) {
            return;
        }
        // Doubles until enough is free; each doubling frees the old length. With 4096 long, 4000
        // used and 200 needed: remaining 96 + 4096 = 4192, new length 8192.
        int newLength = fileLength;
        do {
            remaining += newLength;
            newLength <<= 1;
        } while (remaining < needed);
        randomAccessFile.setLength(newLength);
        int lastPosition = last.position;
        // Where the byte after the last element falls in the old ring.
        int endOfLast = wrapPosition(last.position + QueueElement.HEADER_LENGTH + last.length);
        // The tail has wrapped to the file's start. Copy bytes 16..endOfLast to the old end, so
        // the ring runs on unbroken into the new space.
        if (elementCount > 0 && endOfLast <= first.position) {
            byte[] wrapped = new byte[endOfLast - HEADER_LENGTH];
            randomAccessFile.seek(HEADER_LENGTH);
            randomAccessFile.readFully(wrapped);
            // fileLength still holds the old length here; it is updated only after the copy and
            // header write.
            randomAccessFile.seek(fileLength);
            randomAccessFile.write(wrapped);
            // The last element itself sat in the moved part, so it shifts by fileLength - 16; e.g.
            // 100 in a 4096 ring becomes 4180.
            if (lastPosition < first.position) {
                lastPosition += fileLength - HEADER_LENGTH;
            }
        }
        // Passes newLength explicitly, as fileLength is not yet updated.
        writeHeader(newLength, elementCount, first.position, lastPosition);
        fileLength = newLength;
        last = new QueueElement(lastPosition, last.length);
    }

    /**
     * Adds the data as the queue's last element.
     */
    public synchronized void add(byte[] data) throws IOException {
        checkNotNull(data, "data");
        // Expands first, so the position below uses the new length and the moved last element.
        expandIfNecessary(QueueElement.HEADER_LENGTH + data.length);
        boolean wasEmpty = elementCount == 0;
        // An empty queue always starts writing just past the header, whatever space was used
        // before.
        int position = wasEmpty ? HEADER_LENGTH
                : wrapPosition(last.position + QueueElement.HEADER_LENGTH + last.length);
        writeWrapped(position, ByteBuffer.allocate(QueueElement.HEADER_LENGTH).putInt(data.length).array(),
                0, QueueElement.HEADER_LENGTH);
        // Position + 4 may pass the file's end; writeWrapped wraps it.
        writeWrapped(position + QueueElement.HEADER_LENGTH, data, 0, data.length);
        // The header is written only after the length and data, so a failure before this leaves
        // the file describing the old queue.
        writeHeader(fileLength, elementCount + 1, wasEmpty ? position : first.position, position);
        // Memory changes only after every write succeeds, so an IOException leaves it matching the
        // file.
        last = new QueueElement(position, data.length);
        elementCount++;
        if (wasEmpty) {
            first = last;
        }
    }

    /**
     * A stream over the first element's data, or null when the queue is empty.
     */
    public synchronized InputStream peek() {
        // The stream reads the first element from the file; it stays valid only while that element
        // has not been removed.
        return elementCount == 0 ? null : new QueueElementInputStream(this, first);
    }

    /**
     * Takes the first element off the queue.
     */
    public synchronized void remove() throws IOException {
        if (elementCount == 0) {
            throw new NoSuchElementException();
        }
        // Removing the only element resets both positions to 0, so the next add starts again at
        // the header's end.
        if (elementCount == 1) {
            writeHeader(fileLength, 0, 0, 0);
            elementCount = 0;
            first = last = QueueElement.NULL;
            return;
        }
        // The next element begins right after the first's 4-byte length and data, wrapped.
        int position = wrapPosition(first.position + QueueElement.HEADER_LENGTH + first.length);
        first = readElement(position);
        // Header first, count after, so the count never changes unless the file was updated.
        writeHeader(fileLength, elementCount - 1, position, last.position);
        elementCount--;
    }

    public synchronized int size() {
        return elementCount;
    }

    @Override
    public synchronized void close() throws IOException {
        randomAccessFile.close();
    }
}
