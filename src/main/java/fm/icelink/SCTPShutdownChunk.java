/*
 * Represents the SHUTDOWN control chunk, whose only value is the cumulative TSN acknowledgement.
 * getBytes emits an 8-byte chunk: type, zero flags, length 8, then the TSN as four big-endian
 * bytes. parseBytes reverses this by reading the TSN from offset 4 of the chunk bytes and
 * reporting 8 bytes consumed, or by returning null with a count of 0 when the read fails.
 */
package fm.icelink;

import fm.BitAssistant;
import fm.ByteCollection;
import fm.IntegerHolder;

class SCTPShutdownChunk extends SCTPControlChunk {
    // private members

    private long _cumulativeTSNAck;

    // public methods

    @Override
    public byte[] getBytes() {
        return SCTPShutdownChunk.getBytes(this);
    }
    

    public static byte[] getBytes(
        SCTPShutdownChunk shutdownChunk
    ) {
        byte[] bytes = null;

        ByteCollection bytesColl = new ByteCollection();

        bytesColl.add((byte)shutdownChunk.getType());               // chunk type
        bytesColl.add((byte)0);                                     // chunk flags
        bytesColl.addRange(BitAssistant.getShortBytesFromIntegerNetwork(8)); // chunk length
        bytesColl.addRange(BitAssistant.getIntegerBytesFromLongNetwork(shutdownChunk.getCumulativeTSNAck())); // chunk value (cumulative tsn ack)

        bytes = bytesColl.toArray();

        return bytes;
    }

    public long getCumulativeTSNAck() {
        return _cumulativeTSNAck;
    }

    public static SCTPShutdownChunk parseBytes(byte[] bytes, IntegerHolder count) {
        SCTPShutdownChunk shutdownChunk = null;


        try {
            // Offset 4 skips type, flags and length, so the array must begin at the chunk header;
            // any exception while reading falls to the catch, which reports 0 bytes and returns
            // null.
            long cumulativeTSNAck = BitAssistant.toLongFromIntegerNetwork(bytes, 4);

            count.setValue(8);

            shutdownChunk = new SCTPShutdownChunk(cumulativeTSNAck);

        } catch (Exception ex) {
            count.setValue(0);
            shutdownChunk = null;
        }

        return shutdownChunk;
    }

    // constructors

    public SCTPShutdownChunk(long cumulativeTSNAck) {
        _chunkType = SCTPChunkType.getShutdown();
        this.setCumulativeTSNAck(cumulativeTSNAck);
        // Like the other shutdown chunks, SHUTDOWN is never bundled with DATA or SACK chunks.
        super.setCanBundleWithDataAndSACKChunks(false);
        super.setUnrecognized(false);
    }

    // property implementations

    public void setCumulativeTSNAck(long value) {
        _cumulativeTSNAck = value;
    }
}
