/*
 * Exercises QueueFile, a queue of byte-array elements kept in a file, through add, peek (an
 * InputStream over the head element), remove, size and close. Each test reopens the file to show
 * the contents survive. The first test covers the empty queue, a zero-length element and reads
 * bounded by an element's length. The second lets an element wrap past the file's end, then forces
 * the file to double from INITIAL_LENGTH.
 */
package io.fabric.sdk.android.services.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The file-backed queue, read back through its element streams. */
public class QueueFileTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void addsPeeksAndRemovesAcrossReopen() throws IOException {
        File file = new File(folder.getRoot(), "queue");
        QueueFile queue = new QueueFile(file);
        // A fresh, empty queue answers peek with null rather than an empty stream.
        assertNull(queue.peek());
        queue.add("one".getBytes());
        // A zero-length element still counts toward size, 3 after reopening.
        queue.add(new byte[0]);
        queue.add("three".getBytes());
        queue.close();

        queue = new QueueFile(file);
        assertEquals(3, queue.size());
        assertEquals("one", new String(queue.peek().readAllBytes()));
        queue.remove();
        InputStream empty = queue.peek();
        // Both the single-byte and the array read report end of stream at once for the empty
        // element.
        assertEquals(-1, empty.read());
        assertEquals(-1, empty.read(new byte[4], 0, 4));
        queue.remove();
        queue.close();

        queue = new QueueFile(file);
        assertEquals(1, queue.size());
        InputStream three = queue.peek();
        byte[] buffer = new byte[10];
        // a read asking for more than the element holds gets only the element's bytes
        assertEquals(5, three.read(buffer, 2, 8));
        assertEquals("three", new String(buffer, 2, 5));
        queue.remove();
        assertNull(queue.peek());
        queue.add("four".getBytes());
        queue.close();
        // After the queue emptied and took a new element, a fresh reopen still finds it at the
        // head.
        assertEquals("four", new String(new QueueFile(file).peek().readAllBytes()));
    }

    @Test
    public void wrapsAroundAndGrowsPastInitialSize() throws IOException {
        File file = new File(folder.getRoot(), "queue");
        QueueFile queue = new QueueFile(file);
        for (int i = 0; i < 4; i++) {
            // Four 1000-byte elements. Removing the first two frees space at the front for the
            // wrap below.
            queue.add(element(i));
        }
        queue.remove();
        queue.remove();
        // element 4 runs past the file's end and wraps; 5 lies wholly in the wrapped part
        queue.add(element(4));
        queue.add(element(5));
        // Freed space was reused, so the file has not grown yet.
        assertEquals(QueueFile.INITIAL_LENGTH, file.length());
        queue.add(element(6));
        // Five live 1000-byte elements no longer fit, so the file doubles.
        assertEquals(2 * QueueFile.INITIAL_LENGTH, file.length());
        queue.close();

        queue = new QueueFile(file);
        // The live elements are 2 to 6, and they must come back in order.
        assertEquals(5, queue.size());
        for (int i = 2; i < 7; i++) {
            InputStream in = queue.peek();
            byte[] data = new byte[1000];
            // Reading byte by byte crosses the wrap point inside element 4.
            for (int j = 0; j < data.length; j++) {
                data[j] = (byte) in.read();
            }
            assertEquals(-1, in.read());
            assertArrayEquals(element(i), data);
            queue.remove();
        }
        assertEquals(0, queue.size());
    }

    private static byte[] element(int i) {
        byte[] data = new byte[1000];
        Arrays.fill(data, (byte) i);
        // The distinct first byte, 104 for element 4, shows a read that starts at the wrong
        // offset.
        data[0] = (byte) (100 + i);
        return data;
    }
}
