package fm.icelink;

import fm.IntegerHolder;

/**
 * Out of Resource error cause (RFC 4960, section 3.3.10.4): the sender ran out of resources; it carries no value.
 */
class SCTPOutOfResource extends SCTPErrorCause
{
	public static SCTPOutOfResource parseBytes (byte[] bytes, IntegerHolder bytesTaken)
	{
		// Only a readable cause is needed. Any value bytes are ignored.
		return (SCTPErrorChunk.readCauseValue (bytes, bytesTaken) == null) ? null : new SCTPOutOfResource ();
	}

	public byte[] getBytes ()
	{
		return SCTPErrorChunk.getCauseBytes (_causeCode, new byte[0]);
	}

	public SCTPOutOfResource ()
	{
		super ();
		// Cause code 4 in RFC 4960.
		_causeCode = 4;
	}
}
