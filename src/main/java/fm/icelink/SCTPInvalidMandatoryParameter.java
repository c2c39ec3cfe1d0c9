package fm.icelink;

import fm.IntegerHolder;

/**
 * Invalid Mandatory Parameter error cause (RFC 4960, section 3.3.10.7): a mandatory parameter of an INIT or INIT ACK was invalid; it carries no value.
 */
class SCTPInvalidMandatoryParameter extends SCTPErrorCause
{
	public static SCTPInvalidMandatoryParameter parseBytes (byte[] bytes, IntegerHolder bytesTaken)
	{
		// Any readable cause gives this object. Value bytes, if there are any, are ignored.
		return (SCTPErrorChunk.readCauseValue (bytes, bytesTaken) == null) ? null : new SCTPInvalidMandatoryParameter ();
	}

	public byte[] getBytes ()
	{
		return SCTPErrorChunk.getCauseBytes (_causeCode, new byte[0]);
	}

	public SCTPInvalidMandatoryParameter ()
	{
		super ();
		// Cause code 7 in RFC 4960.
		_causeCode = 7;
	}
}
