package fm.icelink;

import fm.IntegerHolder;

/**
 * Unresolvable Address error cause (RFC 4960, section 3.3.10.5): the address parameter that could not be resolved.
 */
class SCTPUnresolvableAddress extends SCTPErrorCause
{
	private byte[] _unresolvableAddress;

	public static SCTPUnresolvableAddress parseBytes (byte[] bytes, IntegerHolder bytesTaken)
	{
		// The value is kept as raw bytes, and an empty value is accepted.
		byte[] value = SCTPErrorChunk.readCauseValue (bytes, bytesTaken);
		return (value == null) ? null : new SCTPUnresolvableAddress (value);
	}

	public byte[] getBytes ()
	{
		return SCTPErrorChunk.getCauseBytes (_causeCode, _unresolvableAddress);
	}

	public SCTPUnresolvableAddress (byte[] unresolvableAddress)
	{
		super ();
		// Cause code 5 in RFC 4960.
		_causeCode = 5;
		_unresolvableAddress = unresolvableAddress;
	}
}
