/*
 * Holds outgoing SCTP control chunks in first-in, first-out order. enqueue appends to the end of a
 * list, peek reads the head, and dequeue reads the head and then removes it; both return null when
 * nothing is queued.
 */
package fm.icelink;

import fm.ArrayListExtensions;

import java.util.ArrayList;

class SCTPSendControlChunkQueue {
    private ArrayList<SCTPControlChunk> _controlChunks = new ArrayList<SCTPControlChunk>();

    // public methods

    public SCTPControlChunk dequeue() {
        SCTPControlChunk packet = null;
        // The null and count checks make dequeue return null on an empty queue instead of
        // throwing.
        if (_controlChunks != null && ArrayListExtensions.getCount(_controlChunks) > 0) {
            packet = ArrayListExtensions.getItem(_controlChunks).get(0);
            // Removing index 0 shifts the rest forward, so the next call returns the chunk that
            // was enqueued second.
            ArrayListExtensions.removeAt(_controlChunks, 0);
        }
        
        return packet;
    }

    public void enqueue(SCTPControlChunk chunk) {
        _controlChunks.add(chunk);
    }

    public int getCount() {
        return ArrayListExtensions.getCount(_controlChunks);
    }

    public SCTPControlChunk peek() {
        SCTPControlChunk packet = (_controlChunks != null && ArrayListExtensions.getCount(_controlChunks) > 0)
            ? ArrayListExtensions.getItem(_controlChunks).get(0)
            : null;

        return packet;
	}

    // constructors

    public SCTPSendControlChunkQueue() {
        _controlChunks = new ArrayList<SCTPControlChunk>();
    }
}
