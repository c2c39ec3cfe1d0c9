package fm.icelink;

import fm.BitAssistant;
import fm.IntegerHolder;

/**
 * No User Data error cause (RFC 4960, section 3.3.10.9): the TSN of a DATA chunk that carried no
 * user data.
 */
class SCTPNoUserData extends SCTPErrorCause
{
	private long _tsn;

	public static SCTPNoUserData parseBytes (byte[] bytes, IntegerHolder bytesTaken)
	{
		byte[] value = SCTPErrorChunk.readCauseValue (bytes, bytesTaken);
		// The value must hold the 4-byte TSN. Any bytes after it are ignored.
		return (value == null || value.length < 4) ? null : new SCTPNoUserData (BitAssistant.toLongFromIntegerNetwork (value, 0));
	}

	public byte[] getBytes ()
	{
		return SCTPErrorChunk.getCauseBytes (_causeCode, BitAssistant.getIntegerBytesFromLongNetwork (_tsn));
	}

	public SCTPNoUserData (long tsn)
	{
		super ();
		// Cause code 9 in RFC 4960.
		_causeCode = 9;
		_tsn = tsn;
	}
}
