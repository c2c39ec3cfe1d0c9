/*
 * Builds and parses the SHUTDOWN ACK control chunk, which carries only its four-byte header: type,
 * zero flags and a length of 4. parseBytes reads none of the input bytes; it only reports 4 bytes
 * consumed and returns a new chunk.
 */
package fm.icelink;

import fm.BitAssistant;
import fm.ByteCollection;
import fm.IntegerHolder;

class SCTPShutdownAckChunk extends SCTPControlChunk {
    // public methods

    public static byte[] getBytes(
        SCTPShutdownAckChunk shutdownAckChunk
    ) {
        byte[] bytes = null;

        ByteCollection bytesColl = new ByteCollection();

        bytesColl.add((byte)shutdownAckChunk.getType());            // chunk type
        bytesColl.add((byte)0);                                     // chunk flags
        // Inserting at index 2, after the two single bytes, puts the big-endian length at bytes 2
        // and 3, so the result is [type, 0, 0, 4].
        bytesColl.insertRange(2, BitAssistant.getShortBytesFromIntegerNetwork(4)); // chunk length
        // chunk value - no value           

        bytes = bytesColl.toArray();

        return bytes;
    }

    @Override
    public byte[] getBytes() {
        return SCTPShutdownAckChunk.getBytes(this);
    }
    

    public static SCTPShutdownAckChunk parseBytes(byte[] bytes, IntegerHolder count) {
        // The count is fixed at the header size whatever bytes are passed, so even an empty array
        // yields a chunk.
        count.setValue(4);
        return new SCTPShutdownAckChunk();
    }

    // constructors

    public SCTPShutdownAckChunk() {
        // Marked as not bundleable with DATA or SACK chunks and as a recognized chunk type.
        super.setCanBundleWithDataAndSACKChunks(false);
        _chunkType = SCTPChunkType.getShutdownAck();
        super.setUnrecognized(false);
    }
}
