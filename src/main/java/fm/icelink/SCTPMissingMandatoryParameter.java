/*
 * Encodes and decodes the Missing Mandatory Parameter cause, whose value is a 32-bit count
 * followed by one 16-bit type per missing parameter.
 */
package fm.icelink;

import fm.BitAssistant;
import fm.ByteCollection;
import fm.IntegerHolder;

/**
 * Missing Mandatory Parameter error cause (RFC 4960, section 3.3.10.2): the types of the mandatory
 * parameters that an INIT or INIT ACK lacked.
 */
class SCTPMissingMandatoryParameter extends SCTPErrorCause
{
	private int[] _missingParameterTypes;

	public static SCTPMissingMandatoryParameter parseBytes (byte[] bytes, IntegerHolder bytesTaken)
	{
		byte[] value = SCTPErrorChunk.readCauseValue (bytes, bytesTaken);
		if (value == null || value.length < 4)
		{
			return null;
		}
		// The count is capped by how many 16-bit types fit after it, so a count of 5 in a 10-byte
		// value gives (10 - 4) / 2 = 3 types instead of reading past the end.
		int[] types = new int[(int)Math.min (BitAssistant.toLongFromIntegerNetwork (value, 0), (long)((value.length - 4) / 2))];
		for (int i = 0; i < types.length; i++)
		{
			types[i] = BitAssistant.toIntegerFromShortNetwork (value, 4 + i * 2);
		}
		return new SCTPMissingMandatoryParameter (types);
	}

	public byte[] getBytes ()
	{
		ByteCollection value = new ByteCollection ();
		// The count written is the array length, so a value built here parses back to the same
		// types.
		value.addRange (BitAssistant.getIntegerBytesFromLongNetwork (_missingParameterTypes.length));
		for (int type : _missingParameterTypes)
		{
			value.addRange (BitAssistant.getShortBytesFromIntegerNetwork (type));
		}
		return SCTPErrorChunk.getCauseBytes (_causeCode, value.toArray ());
	}

	public SCTPMissingMandatoryParameter (int[] missingParameterTypes)
	{
		super ();
		_causeCode = 2;
		_missingParameterTypes = missingParameterTypes;
	}
}
