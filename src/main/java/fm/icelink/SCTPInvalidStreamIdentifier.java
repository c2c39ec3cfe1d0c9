package fm.icelink;

import fm.BitAssistant;
import fm.IntegerHolder;

/**
 * Invalid Stream Identifier error cause (RFC 4960, section 3.3.10.1): DATA arrived on a stream
 * that the association does not have.
 */
class SCTPInvalidStreamIdentifier extends SCTPErrorCause
{
	private int _streamIdentifier;

	public static SCTPInvalidStreamIdentifier parseBytes (byte[] bytes, IntegerHolder bytesTaken)
	{
		byte[] value = SCTPErrorChunk.readCauseValue (bytes, bytesTaken);
		// Only the 2-byte stream identifier is required. The reserved bytes after it may be
		// absent.
		return (value == null || value.length < 2) ? null : new SCTPInvalidStreamIdentifier (BitAssistant.toIntegerFromShortNetwork (value, 0));
	}

	/**
	 * Stream 5 shifted by 16 gives 0x00050000, written as 00 05 00 00.
	 */
	public byte[] getBytes ()
	{
		// The stream identifier is followed by two reserved bytes.
		return SCTPErrorChunk.getCauseBytes (_causeCode, BitAssistant.getIntegerBytesFromLongNetwork ((long)_streamIdentifier << 16));
	}

	public SCTPInvalidStreamIdentifier (int streamIdentifier)
	{
		super ();
		// Cause code 1 in RFC 4960.
		_causeCode = 1;
		_streamIdentifier = streamIdentifier;
	}
}
