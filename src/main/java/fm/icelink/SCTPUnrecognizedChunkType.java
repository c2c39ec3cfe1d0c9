/*
 * Carries the Unrecognized Chunk Type error cause. parseBytes takes the raw cause value from
 * SCTPErrorChunk.readCauseValue, and getBytes wraps it again under cause code 6.
 */
package fm.icelink;

import fm.IntegerHolder;

/**
 * Unrecognized Chunk Type error cause (RFC 4960, section 3.3.10.6): the chunk that was not understood.
 */
class SCTPUnrecognizedChunkType extends SCTPErrorCause
{
	private byte[] _unrecognizedChunk;

	public static SCTPUnrecognizedChunkType parseBytes (byte[] bytes, IntegerHolder bytesTaken)
	{
		byte[] value = SCTPErrorChunk.readCauseValue (bytes, bytesTaken);
		// Only a null value gives null; an empty value is kept.
		return (value == null) ? null : new SCTPUnrecognizedChunkType (value);
	}

	public byte[] getBytes ()
	{
		return SCTPErrorChunk.getCauseBytes (_causeCode, _unrecognizedChunk);
	}

	public SCTPUnrecognizedChunkType (byte[] unrecognizedChunk)
	{
		super ();
		_causeCode = 6;
		_unrecognizedChunk = unrecognizedChunk;
	}
}
