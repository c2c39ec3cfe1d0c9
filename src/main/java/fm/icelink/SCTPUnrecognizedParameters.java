/*
 * Carries the Unrecognized Parameters error cause. parseBytes keeps the cause value read by
 * SCTPErrorChunk.readCauseValue as raw bytes, and getBytes writes them back under cause code 8.
 */
package fm.icelink;

import fm.IntegerHolder;

/**
 * Unrecognized Parameters error cause (RFC 4960, section 3.3.10.8): the parameters that were not understood.
 */
class SCTPUnrecognizedParameters extends SCTPErrorCause
{
	private byte[] _unrecognizedParameters;

	public static SCTPUnrecognizedParameters parseBytes (byte[] bytes, IntegerHolder bytesTaken)
	{
		byte[] value = SCTPErrorChunk.readCauseValue (bytes, bytesTaken);
		// Only a null value gives null; the bytes themselves are not checked.
		return (value == null) ? null : new SCTPUnrecognizedParameters (value);
	}

	public byte[] getBytes ()
	{
		return SCTPErrorChunk.getCauseBytes (_causeCode, _unrecognizedParameters);
	}

	public SCTPUnrecognizedParameters (byte[] unrecognizedParameters)
	{
		super ();
		_causeCode = 8;
		_unrecognizedParameters = unrecognizedParameters;
	}
}
