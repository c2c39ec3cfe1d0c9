/*
 * Represents the SHUTDOWN COMPLETE control chunk, a 4-byte header whose only content is a flag
 * telling whether the verification tag was reflected. getBytes writes that flag as the value 1 in
 * the flags byte. parseBytes reads it back from byte 1 and reports 4 bytes consumed; if reading
 * fails, it reports 0 and returns null.
 */
package fm.icelink;

import fm.BitAssistant;
import fm.ByteCollection;
import fm.IntegerHolder;

class SCTPShutdownCompleteChunk extends SCTPControlChunk {
    // private members

    private boolean _verificationTagReflected;

    // public methods

    @Override
    public byte[] getBytes() {
        return SCTPShutdownCompleteChunk.getBytes(this);
    }
    

    public static byte[] getBytes(
        SCTPShutdownCompleteChunk shutdownCompleteChunk
    ) {
        byte[] bytes = null;

        ByteCollection bytesColl = new ByteCollection();

        bytesColl.add((byte)shutdownCompleteChunk.getType());       // chunk type
        // Only the lowest flag bit is ever set: 1 when the tag was reflected, 0 otherwise.
        bytesColl.add(shutdownCompleteChunk.getVerificationTagReflected()
            ? (byte)1 
            : (byte)0);                                             // chunk flags
        // Inserted at index 2, the length follows type and flags, so a reflected chunk serializes
        // as [type, 1, 0, 4].
        bytesColl.insertRange(2, BitAssistant.getShortBytesFromIntegerNetwork(4)); // chunk length
        // chunk value - no value

        bytes = bytesColl.toArray();

        return bytes;
    }

    public boolean getVerificationTagReflected() {
        return _verificationTagReflected;
    }

    public static SCTPShutdownCompleteChunk parseBytes(byte[] bytes, IntegerHolder count) {
        SCTPShutdownCompleteChunk shutdownCompleteChunk = null;

        try {
            // The whole flags byte must equal 1, so a flags byte of 3 parses as not reflected; a
            // null array or one shorter than two bytes throws and ends in the catch.
            boolean verificationTagReflected = bytes[1] == 1;

            count.setValue(4);

            shutdownCompleteChunk = new SCTPShutdownCompleteChunk(verificationTagReflected);

        } catch (Exception ex) {
            // A zero count, together with the null result, tells the caller that no bytes were
            // consumed.
            count.setValue(0);
            shutdownCompleteChunk = null;
        }

        return shutdownCompleteChunk;
    }

    // constructors

    public SCTPShutdownCompleteChunk(boolean verificationTagReflected) {
        super.setCanBundleWithDataAndSACKChunks(false);
        _chunkType = SCTPChunkType.getShutdownComplete();
        this.setVerificationTagReflected(verificationTagReflected);
        super.setUnrecognized(false);
    }

    // property implementations

    public void setVerificationTagReflected(boolean value) {
        _verificationTagReflected = value;
    }
}
