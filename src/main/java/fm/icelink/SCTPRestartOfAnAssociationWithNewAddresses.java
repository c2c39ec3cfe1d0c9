package fm.icelink;

import fm.IntegerHolder;

/**
 * Restart of an Association with New Addresses error cause (RFC 4960, section 3.3.10.11): the address parameters that were added.
 */
class SCTPRestartOfAnAssociationWithNewAddresses extends SCTPErrorCause
{
	private byte[] _newAddresses;

	public static SCTPRestartOfAnAssociationWithNewAddresses parseBytes (byte[] bytes, IntegerHolder bytesTaken)
	{
		byte[] value = SCTPErrorChunk.readCauseValue (bytes, bytesTaken);
		// The value is kept as raw bytes. The address parameters inside it are not parsed here,
		// and an empty value is accepted.
		return (value == null) ? null : new SCTPRestartOfAnAssociationWithNewAddresses (value);
	}

	public byte[] getBytes ()
	{
		return SCTPErrorChunk.getCauseBytes (_causeCode, _newAddresses);
	}

	public SCTPRestartOfAnAssociationWithNewAddresses (byte[] newAddresses)
	{
		super ();
		// Cause code 11 in RFC 4960.
		_causeCode = 11;
		_newAddresses = newAddresses;
	}
}
