/*
 * Builds and reads the Forward-TSN-supported parameter, type 49152, which has no value and so is a
 * fixed four bytes. parseBytes ignores its input, reports four bytes taken and returns a new
 * instance. If construction throws, it returns null with zero bytes taken.
 */
package fm.icelink;

import fm.BitAssistant;
import fm.ByteCollection;
import fm.IntegerHolder;
import fm.Log;

class SCTPForwardTSNSupportedChunkParameter
	extends SCTPTLVParameter
{
	/**
	 * Written as the parameter's length field; it covers only the four-byte type and length
	 * header.
	 */
	private int __length = 4;

	public static byte[] getBytes(SCTPForwardTSNSupportedChunkParameter sctpForwardTSNSupportedChunkParameter)
	{
		ByteCollection byteCollection = new ByteCollection();

		byteCollection.addRange(BitAssistant.getShortBytesFromIntegerNetwork(49152));
		byteCollection.addRange(BitAssistant.getShortBytesFromIntegerNetwork(sctpForwardTSNSupportedChunkParameter.__length));

		return byteCollection.toArray();
	}

	public byte[] getBytes()
	{
		return getBytes(this);
	}

	public static SCTPForwardTSNSupportedChunkParameter parseBytes(byte[] forwardTSNParameterBytes, IntegerHolder bytesTaken)
	{
		SCTPForwardTSNSupportedChunkParameter forwardTSNParameter = null;
		try
		{
			bytesTaken.setValue(4);
			forwardTSNParameter = new SCTPForwardTSNSupportedChunkParameter();
		}
		catch (Exception ex)
		{
			// A zero bytes-taken count together with the null result tells the caller this
			// parameter could not be read.
			bytesTaken.setValue(0);
			Log.debug("Could not read SCTPForwardTSNSupportedChunkParameter.");
		}

		return forwardTSNParameter;
	}

	public SCTPForwardTSNSupportedChunkParameter()
	{
		super();

		_chunkParameterType = 49152;
	}
}
