/*
 * Encodes and decodes the Protocol Violation cause, whose value is kept as raw bytes;
 * readCauseValue checks the length and sets bytesTaken to the cause length rounded up to four.
 */
package fm.icelink;

import fm.IntegerHolder;

/**
 * Protocol Violation error cause (RFC 4960, section 3.3.10.13): a description of the violation.
 */
class SCTPProtocolViolation extends SCTPErrorCause
{
	private byte[] _additionalInformation;

	public static SCTPProtocolViolation parseBytes (byte[] bytes, IntegerHolder bytesTaken)
	{
		byte[] value = SCTPErrorChunk.readCauseValue (bytes, bytesTaken);
		return (value == null) ? null : new SCTPProtocolViolation (value);
	}

	public byte[] getBytes ()
	{
		return SCTPErrorChunk.getCauseBytes (_causeCode, _additionalInformation);
	}

	public SCTPProtocolViolation (byte[] additionalInformation)
	{
		super ();
		_causeCode = 13;
		_additionalInformation = additionalInformation;
	}
}
