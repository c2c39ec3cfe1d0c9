package fm.icelink;

import fm.BitAssistant;
import fm.ByteCollection;
import fm.IntegerHolder;

/**
 * A type-length-value parameter of an SCTP chunk (RFC 4960, section 3.2.1), such as the state
 * cookie of an INIT ACK or the information of a HEARTBEAT.
 */
class SCTPTLVParameter
{
	int _chunkParameterType;
	/**
	 * The value starts empty for subclasses built with the protected constructor.
	 */
	private byte[] _value = new byte[0];

	public int getType ()
	{
		return _chunkParameterType;
	}

	public byte[] getValue ()
	{
		return _value;
	}

	/** Type, length and value, without the padding. */
	public byte[] getBytes ()
	{
		ByteCollection bytes = new ByteCollection ();
		bytes.addRange (BitAssistant.getShortBytesFromIntegerNetwork (getType ()));
		// The length counts the 4-byte type and length header plus the value, but not the padding.
		bytes.addRange (BitAssistant.getShortBytesFromIntegerNetwork (4 + _value.length));
		bytes.addRange (_value);
		return bytes.toArray ();
	}

	/**
	 * Reads the parameter at the offset; bytesTaken gets its length with the padding, or 0 when the
	 * bytes are too short.
	 */
	public static SCTPTLVParameter parseBytes (byte[] bytes, int offset, IntegerHolder bytesTaken)
	{
		// The length field is read only when a 4-byte header fits at the offset. It must cover at
		// least that header and stay inside the input.
		int length = (bytes.length - offset >= 4) ? BitAssistant.toIntegerFromShortNetwork (bytes, offset + 2) : 0;
		if (length < 4 || offset + length > bytes.length)
		{
			bytesTaken.setValue (0);
			return null;
		}
		int type = BitAssistant.toIntegerFromShortNetwork (bytes, offset);
		SCTPTLVParameter parameter;
		// The Forward-TSN-Supported parameter gets its own class. That class is given the slice
		// with the header included.
		if (type == 49152)
		{
			parameter = SCTPForwardTSNSupportedChunkParameter.parseBytes (BitAssistant.subArray (bytes, offset, length), new IntegerHolder (0));
		}
		else
		{
			parameter = new SCTPTLVParameter (type, BitAssistant.subArray (bytes, offset + 4, length - 4));
		}
		// Padded up to a multiple of 4. A length of 5 takes 8 bytes, and a length of 8 takes 8.
		bytesTaken.setValue ((length + 3) & ~3);
		return parameter;
	}

	/** Writes the parameters one after another, padding all but the last to four bytes. */
	public static void addParameters (ByteCollection bytes, SCTPTLVParameter[] parameters)
	{
		for (int i = 0; i < parameters.length; i++)
		{
			byte[] parameterBytes = parameters[i].getBytes ();
			bytes.addRange (parameterBytes);
			// Padding goes after every parameter except the last, so the enclosing length does not
			// count trailing padding.
			for (int p = parameterBytes.length; i < parameters.length - 1 && p % 4 != 0; p++)
			{
				bytes.add ((byte)0);
			}
		}
	}

	public SCTPTLVParameter (int type, byte[] value)
	{
		_chunkParameterType = type;
		_value = value;
	}

	protected SCTPTLVParameter ()
	{
	}
}
