package fm.icelink;

import fm.BitAssistant;
import fm.IntegerHolder;

/**
 * Stale Cookie error cause (RFC 4960, section 3.3.10.3): a COOKIE ECHO came after the cookie's
 * lifetime; the value is how late it was, in microseconds.
 */
class SCTPStaleCookieError extends SCTPErrorCause
{
	private long _measureOfStaleness;

	public static SCTPStaleCookieError parseBytes (byte[] bytes, IntegerHolder bytesTaken)
	{
		byte[] value = SCTPErrorChunk.readCauseValue (bytes, bytesTaken);
		return (value == null || value.length < 4) ? null : new SCTPStaleCookieError (BitAssistant.toLongFromIntegerNetwork (value, 0));
	}

	public byte[] getBytes ()
	{
		return SCTPErrorChunk.getCauseBytes (_causeCode, BitAssistant.getIntegerBytesFromLongNetwork (_measureOfStaleness));
	}

	public SCTPStaleCookieError (long measureOfStaleness)
	{
		super ();
		_causeCode = 3;
		// The field is 4 bytes, so the value is clamped to the largest unsigned 32-bit number. For
		// example, 5,000,000,000 becomes 4294967295.
		_measureOfStaleness = Math.min (measureOfStaleness, 4294967295L);
	}
}
