/*
 * Builds and reads a header-only COOKIE ACK chunk: getBytes writes four bytes, and parseBytes
 * consumes four bytes without reading them and returns a new instance whose constructor sets the
 * chunk type.
 */
package fm.icelink;

import fm.BitAssistant;
import fm.ByteCollection;
import fm.IntegerHolder;
import fm.Log;

class SCTPCookieAckChunk
	extends SCTPControlChunk
{
	public static byte[] getBytes(SCTPCookieAckChunk sctpCookieAckChunk)
	{
		ByteCollection byteCollection = new ByteCollection();

		byteCollection.add((byte)sctpCookieAckChunk.getType());
		byteCollection.add((byte)0);
		// Index 2 follows the type byte and the zero flags byte, so the four-byte result is type,
		// 0, 0, 4, where 4 is the chunk's own length in network order.
		byteCollection.insertRange(2, BitAssistant.getShortBytesFromIntegerNetwork(4));

		return byteCollection.toArray();
	}

	public byte[] getBytes()
	{
		return getBytes(this);
	}

	public static SCTPCookieAckChunk parseBytes(byte[] cookieAckChunkBytes, IntegerHolder bytesTaken)
	{
		Log.debug("SCTP manager received COOKIE_ACK chunk from the other party");

		bytesTaken.setValue(4);
		return new SCTPCookieAckChunk();
	}

	public SCTPCookieAckChunk()
	{
		super();

		super.setCanBundleWithDataAndSACKChunks(true);
		_chunkType = SCTPChunkType.getCookieAck();
		super.setUnrecognized(false);
	}
}
