package fm.icelink;

import fm.BitAssistant;
import fm.ByteCollection;
import fm.IntegerHolder;

import java.util.ArrayList;

/**
 * ABORT and ERROR chunks (RFC 4960, sections 3.3.7 and 3.3.10), which share one layout: a list of
 * error causes. The T flag of an ABORT says the verification tag was reflected.
 */
class SCTPErrorChunk extends SCTPControlChunk
{
	private boolean _verificationTagReflected;
	private SCTPErrorCause[] _errorCauses;

	public static byte[] getBytes (SCTPErrorChunk errorChunk)
	{
		ByteCollection bytes = new ByteCollection ();
		bytes.add ((byte)errorChunk.getType ());
		// Bit 0 is the T flag. Other flag bits are always written as 0.
		bytes.add (errorChunk.getVerificationTagReflected () ? (byte)1 : (byte)0);
		SCTPErrorCause[] causes = errorChunk.getErrorCauses ();
		for (int i = 0; i < causes.length; i++)
		{
			byte[] causeBytes = causes[i].getBytes ();
			bytes.addRange (causeBytes);
			// Every cause but the last is zero-padded to a multiple of 4. For example, a 6-byte
			// cause followed by another gets 2 zero bytes.
			for (int p = causeBytes.length; i < causes.length - 1 && p % 4 != 0; p++)
			{
				bytes.add ((byte)0);
			}
		}
		// The length goes after type and flags and counts its own 2 bytes, not yet added. For
		// example, 2 + an 8-byte cause + 2 = 12.
		bytes.insertRange (2, BitAssistant.getShortBytesFromIntegerNetwork (bytes.getCount () + 2));
		return bytes.toArray ();
	}

	public byte[] getBytes ()
	{
		return getBytes (this);
	}

	/** Reads the chunk that starts at the first byte; causes of unknown codes end the list. */
	public static SCTPErrorChunk parseBytes (byte[] bytes, IntegerHolder bytesTaken)
	{
		int length = (bytes.length >= 4) ? BitAssistant.toIntegerFromShortNetwork (bytes, 2) : 0;
		if (length < 4 || length > bytes.length)
		{
			bytesTaken.setValue (0);
			return null;
		}
		// Causes are read from a copy cut at length, so a cause cannot read past this chunk.
		byte[] chunkBytes = BitAssistant.subArray (bytes, 0, length);
		ArrayList<SCTPErrorCause> causes = new ArrayList<SCTPErrorCause> ();
		IntegerHolder taken = new IntegerHolder (0);
		// At least a 4-byte cause header must remain for another cause to be read.
		for (int offset = 4; offset + 4 <= length; offset += taken.getValue ())
		{
			SCTPErrorCause cause = SCTPErrorCause.parseBytes (chunkBytes, offset, taken);
			// A zero step would loop forever, so it ends the list like an unknown cause does.
			if (cause == null || taken.getValue () == 0)
			{
				break;
			}
			causes.add (cause);
		}
		// The whole chunk counts as consumed even when the cause list ended early.
		bytesTaken.setValue (length);
		// The type is taken from the byte, so one class parses both ABORT and ERROR.
		return new SCTPErrorChunk (bytes[0] & 0xFF, (bytes[1] & 1) != 0, causes.toArray (new SCTPErrorCause[0]));
	}

	/**
	 * Reads the value of the error cause that starts at the first byte; bytesTaken gets the cause's
	 * length with its padding. Returns null with bytesTaken 0 when the length is out of bounds.
	 */
	static byte[] readCauseValue (byte[] causeBytes, IntegerHolder bytesTaken)
	{
		int length = (causeBytes.length >= 4) ? BitAssistant.toIntegerFromShortNetwork (causeBytes, 2) : 0;
		if (length < 4 || length > causeBytes.length)
		{
			bytesTaken.setValue (0);
			return null;
		}
		// Rounds up to a multiple of 4, for example 6 to 8. For the last cause this may exceed the
		// bytes left.
		bytesTaken.setValue ((length + 3) & ~3);
		return BitAssistant.subArray (causeBytes, 4, length - 4);
	}

	/** Code, length and value of an error cause, without the padding. */
	static byte[] getCauseBytes (int causeCode, byte[] value)
	{
		ByteCollection bytes = new ByteCollection ();
		bytes.addRange (BitAssistant.getShortBytesFromIntegerNetwork (causeCode));
		bytes.addRange (BitAssistant.getShortBytesFromIntegerNetwork (4 + value.length));
		bytes.addRange (value);
		return bytes.toArray ();
	}

	public SCTPErrorChunk (int chunkType, boolean verificationTagReflected, SCTPErrorCause[] errorCauses)
	{
		super ();
		_chunkType = chunkType;
		// An ABORT must not be followed by DATA; an ERROR may travel with them.
		super.setCanBundleWithDataAndSACKChunks (chunkType != SCTPChunkType.getAbort ());
		super.setUnrecognized (false);
		_verificationTagReflected = verificationTagReflected;
		_errorCauses = errorCauses;
	}

	public boolean getVerificationTagReflected ()
	{
		return _verificationTagReflected;
	}

	public SCTPErrorCause[] getErrorCauses ()
	{
		return _errorCauses;
	}
}
