/*
 * Carries the User-Initiated Abort error cause. parseBytes keeps the raw cause value from
 * SCTPErrorChunk.readCauseValue, and getBytes writes it back under cause code 12.
 */
package fm.icelink;

import fm.IntegerHolder;

/**
 * User-Initiated Abort error cause (RFC 4960, section 3.3.10.12): the reason given by the upper layer.
 */
class SCTPUserInitiatedAbort extends SCTPErrorCause
{
	private byte[] _upperLayerAbortReason;

	public static SCTPUserInitiatedAbort parseBytes (byte[] bytes, IntegerHolder bytesTaken)
	{
		byte[] value = SCTPErrorChunk.readCauseValue (bytes, bytesTaken);
		// Only a null value gives null; an empty reason is kept.
		return (value == null) ? null : new SCTPUserInitiatedAbort (value);
	}

	public byte[] getBytes ()
	{
		return SCTPErrorChunk.getCauseBytes (_causeCode, _upperLayerAbortReason);
	}

	public SCTPUserInitiatedAbort (byte[] upperLayerAbortReason)
	{
		super ();
		_causeCode = 12;
		_upperLayerAbortReason = upperLayerAbortReason;
	}
}
