/*
 * Encodes and decodes the SACK chunk. getBytes writes a 16-byte fixed part: type, zero flags,
 * length, cumulative TSN ack, window credit, block count and duplicate count. The gap entries
 * follow as 16-bit values, then the duplicate TSNs as 32-bit values, all in network order.
 * parseBytes reads the same layout back from the start of a buffer. Gap blocks are held as one
 * flat int array with two entries per block, so the block count on the wire is half the array
 * length.
 */
package fm.icelink;

import fm.BitAssistant;
import fm.ByteCollection;
import fm.IntegerHolder;

/**
 * SACK chunk (RFC 4960, section 3.3.4): the cumulative TSN ack, the receiver window, the gap ack
 * blocks (start and end offsets from the cumulative TSN ack) and the duplicate TSNs.
 */
class SCTPSackChunk extends SCTPControlChunk
{
	private long _cumulativeTSNAck;
	private long _advertisedReceiverWindowCredit;
	private int[] _gapAckBlocks;
	private long[] _duplicateTSNs;

	/**
	 * Example: one gap block (two entries) and one duplicate TSN give a length of 16 + 2*2 + 1*4 =
	 * 24 and a block count of 2/2 = 1.
	 */
	public static byte[] getBytes (SCTPSackChunk sackChunk)
	{
		int[] gaps = sackChunk.getGapAckBlocks ();
		long[] duplicates = sackChunk.getDuplicateTSNs ();
		ByteCollection bytes = new ByteCollection ();
		bytes.add ((byte)sackChunk.getType ());
		bytes.add ((byte)0);
		// The length field covers the whole chunk, including the 16-byte fixed part, with two
		// bytes per gap entry and four per duplicate.
		bytes.addRange (BitAssistant.getShortBytesFromIntegerNetwork (16 + gaps.length * 2 + duplicates.length * 4));
		bytes.addRange (BitAssistant.getIntegerBytesFromLongNetwork (sackChunk.getCumulativeTSNAck ()));
		bytes.addRange (BitAssistant.getIntegerBytesFromLongNetwork (sackChunk.getAdvertisedReceiverWindowCredit ()));
		bytes.addRange (BitAssistant.getShortBytesFromIntegerNetwork (gaps.length / 2));
		bytes.addRange (BitAssistant.getShortBytesFromIntegerNetwork (duplicates.length));
		for (int gap : gaps)
		{
			bytes.addRange (BitAssistant.getShortBytesFromIntegerNetwork (gap));
		}
		for (long duplicate : duplicates)
		{
			bytes.addRange (BitAssistant.getIntegerBytesFromLongNetwork (duplicate));
		}
		return bytes.toArray ();
	}

	public byte[] getBytes ()
	{
		return getBytes (this);
	}

	/** Reads the SACK that starts at the first byte; null with bytesTaken 0 if it is malformed. */
	public static SCTPSackChunk parseBytes (byte[] bytes, IntegerHolder bytesTaken)
	{
		// The length is read only when the 16-byte fixed part is present; otherwise it stays 0,
		// which the check below rejects.
		int length = (bytes.length >= 16) ? BitAssistant.toIntegerFromShortNetwork (bytes, 2) : 0;
		// The counts at offsets 12 and 14 are the number of gap blocks and the number of
		// duplicates.
		int gapCount = (length >= 16) ? BitAssistant.toIntegerFromShortNetwork (bytes, 12) : 0;
		int duplicateCount = (length >= 16) ? BitAssistant.toIntegerFromShortNetwork (bytes, 14) : 0;
		// Rejects a length below the fixed part, a length past the buffer, or one too short for
		// four bytes per block and four per duplicate; with one block, length 24 fits one
		// duplicate but not two, which needs 28.
		if (length < 16 || length > bytes.length || length < 16 + gapCount * 4 + duplicateCount * 4)
		{
			bytesTaken.setValue (0);
			return null;
		}
		// Each block holds a start and an end entry.
		int[] gaps = new int[gapCount * 2];
		for (int i = 0; i < gaps.length; i++)
		{
			gaps[i] = BitAssistant.toIntegerFromShortNetwork (bytes, 16 + i * 2);
		}
		long[] duplicates = new long[duplicateCount];
		for (int i = 0; i < duplicates.length; i++)
		{
			// Duplicates start right after the gap entries, which take two bytes each.
			duplicates[i] = BitAssistant.toLongFromIntegerNetwork (bytes, 16 + gaps.length * 2 + i * 4);
		}
		// Only the declared length is consumed; any bytes after it are left to the caller.
		bytesTaken.setValue (length);
		// The cumulative TSN ack sits at offset 4 and the window credit at offset 8, each a 32-bit
		// value held in a long.
		return new SCTPSackChunk (BitAssistant.toLongFromIntegerNetwork (bytes, 4), BitAssistant.toLongFromIntegerNetwork (bytes, 8), gaps, duplicates);
	}

	/**
	 * The arrays are kept as given, not copied.
	 */
	public SCTPSackChunk (long cumulativeTSNAck, long advertisedReceiverWindowCredit, int[] gapAckBlocks, long[] duplicateTSNs)
	{
		super ();
		_chunkType = SCTPChunkType.getSack ();
		super.setCanBundleWithDataAndSACKChunks (true);
		super.setUnrecognized (false);
		_cumulativeTSNAck = cumulativeTSNAck;
		_advertisedReceiverWindowCredit = advertisedReceiverWindowCredit;
		_gapAckBlocks = gapAckBlocks;
		_duplicateTSNs = duplicateTSNs;
	}

	public long getCumulativeTSNAck ()
	{
		return _cumulativeTSNAck;
	}

	public long getAdvertisedReceiverWindowCredit ()
	{
		return _advertisedReceiverWindowCredit;
	}

	/** Start and end offsets, two entries a block. */
	public int[] getGapAckBlocks ()
	{
		return _gapAckBlocks;
	}

	public long[] getDuplicateTSNs ()
	{
		return _duplicateTSNs;
	}
}
