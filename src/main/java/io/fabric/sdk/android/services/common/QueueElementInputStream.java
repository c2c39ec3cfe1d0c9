/*
 * Streams the payload of one QueueFile element, starting just past its header. Every advance goes
 * through wrapPosition, so the stream follows the file's own position arithmetic. Both read
 * methods share position and remaining, so calls to them can be mixed, and -1 signals that the
 * element's length has been used up.
 */
package io.fabric.sdk.android.services.common;

import java.io.IOException;
import java.io.InputStream;

// Reads a single element.
final class QueueElementInputStream extends InputStream {
    final QueueFile queueFile;
    private int position;

    private int remaining;

    QueueElementInputStream(QueueFile queueFile, QueueElement element) {
        this.queueFile = queueFile;
        // Starts HEADER_LENGTH (4) bytes past the element start, passed through wrapPosition like
        // every later advance.
        position = queueFile.wrapPosition(element.position + QueueElement.HEADER_LENGTH);
        remaining = element.length;
    }

    /**
     * Returns the number of bytes read, or -1 once the element is exhausted.
     */
    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
        QueueFile.checkNotNull(buffer, "buffer");
        // (offset | count) < 0 catches either value being negative in one test, because OR keeps
        // the sign bit of either.
        if ((offset | count) < 0 || count > buffer.length - offset) {
            throw new ArrayIndexOutOfBoundsException();
        }
        if (remaining > 0) {
            // Clamp: with 4 bytes remaining and count 8, only 4 are read and 4 returned; the next
            // call returns -1.
            if (count > remaining){
                count = remaining;
            }
            queueFile.readWrapped(position, buffer, offset, count);
            position = queueFile.wrapPosition(position + count);
            remaining -= count;
        } else {
            count = -1;
        }
        return count;
    }

    @Override
    public int read() throws IOException {
        int result;
        if (remaining == 0){
            result = -1;
        } else {
            // The single-byte path seeks the file's RandomAccessFile directly instead of going
            // through readWrapped.
            queueFile.randomAccessFile.seek(position);
            result = queueFile.randomAccessFile.read();
            position = queueFile.wrapPosition(position + 1);
            remaining--;
        }

        return result;
    }
}
