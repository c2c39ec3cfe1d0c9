package io.fabric.sdk.android.services.common;

// A single element in the queue.
class QueueElement {
    /**
     * Length of an element header.
     */
    static final int HEADER_LENGTH = 4;
    /**
     * Empty element at position 0 with length 0.
     */
    static final QueueElement NULL = new QueueElement(0, 0);
    /**
     * Position of the element in the file.
     */
    final int position;
    /**
     * The length of the data.
     */
    final int length;

    /**
     * Position is an offset into the file; length counts data bytes only, excluding the header.
     */
    QueueElement(int position, int length) {
        this.position = position;
        this.length = length;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() +
                "[position = " + position + ", length = " + length + "]";
    }
}
