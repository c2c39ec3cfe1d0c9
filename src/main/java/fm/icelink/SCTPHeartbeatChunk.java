/*
 * Encodes and decodes HEARTBEAT and HEARTBEAT ACK chunks, which differ only in the type byte given
 * to the constructor; parseBytes keeps the type it read, and the information bytes are stored and
 * written back without change.
 */
package fm.icelink;

import fm.BitAssistant;
import fm.ByteCollection;
import fm.IntegerHolder;

/**
 * HEARTBEAT and HEARTBEAT ACK chunks (RFC 4960, sections 3.3.5 and 3.3.6): the acknowledgement
 * returns the heartbeat information parameter unchanged.
 */
class SCTPHeartbeatChunk extends SCTPControlChunk
{
	private byte[] _heartbeatInformation;

	public static byte[] getBytes (SCTPHeartbeatChunk heartbeatChunk)
	{
		ByteCollection bytes = new ByteCollection ();
		bytes.add ((byte)heartbeatChunk.getType ());
		bytes.add ((byte)0);
		// The length is the 4-byte header plus the information bytes, without padding, so 8 bytes
		// of information give 12.
		bytes.addRange (BitAssistant.getShortBytesFromIntegerNetwork (4 + heartbeatChunk.getHeartbeatInformation ().length));
		bytes.addRange (heartbeatChunk.getHeartbeatInformation ());
		return bytes.toArray ();
	}

	public byte[] getBytes ()
	{
		return getBytes (this);
	}

	public static SCTPHeartbeatChunk parseBytes (byte[] bytes, IntegerHolder bytesTaken)
	{
		int length = (bytes.length >= 4) ? BitAssistant.toIntegerFromShortNetwork (bytes, 2) : 0;
		if (length < 4 || length > bytes.length)
		{
			bytesTaken.setValue (0);
			return null;
		}
		// bytesTaken gets the declared length as it is, with no rounding up to a multiple of four.
		bytesTaken.setValue (length);
		return new SCTPHeartbeatChunk (bytes[0] & 0xFF, BitAssistant.subArray (bytes, 4, length - 4));
	}

	public SCTPHeartbeatChunk (int chunkType, byte[] heartbeatInformation)
	{
		super ();
		_chunkType = chunkType;
		super.setCanBundleWithDataAndSACKChunks (true);
		super.setUnrecognized (false);
		_heartbeatInformation = heartbeatInformation;
	}

	/** The heartbeat information parameter, type and length included. */
	public byte[] getHeartbeatInformation ()
	{
		return _heartbeatInformation;
	}
}
