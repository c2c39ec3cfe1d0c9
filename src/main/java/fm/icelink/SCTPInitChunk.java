package fm.icelink;

import fm.BitAssistant;
import fm.ByteCollection;
import fm.IntegerHolder;

import java.util.ArrayList;

/**
 * INIT and INIT ACK chunks (RFC 4960, sections 3.3.2 and 3.3.3), which share one layout: the
 * initiate tag, the advertised receiver window, the stream counts, the initial TSN and optional
 * parameters (the INIT ACK carries the state cookie among them).
 */
class SCTPInitChunk extends SCTPControlChunk
{
	private long _initiateTag;
	private long _advertisedReceiverWindowCredit;
	private int _numberOfOutboundStreams;
	private int _numberOfInboundStreams;
	private long _initialTSN;
	private SCTPTLVParameter[] _parameters;

	/**
	 * Writes the 20-byte fixed part and then the parameters, and inserts the length field last,
	 * once the full size is known.
	 */
	public static byte[] getBytes (SCTPInitChunk initChunk)
	{
		ByteCollection bytes = new ByteCollection ();
		bytes.add ((byte)initChunk.getType ());
		// The flags byte is always zero for INIT and INIT ACK.
		bytes.add ((byte)0);
		bytes.addRange (BitAssistant.getIntegerBytesFromLongNetwork (initChunk.getInitiateTag ()));
		bytes.addRange (BitAssistant.getIntegerBytesFromLongNetwork (initChunk.getAdvertisedReceiverWindowCredit ()));
		bytes.addRange (BitAssistant.getShortBytesFromIntegerNetwork (initChunk.getNumberOfOutboundStreams ()));
		bytes.addRange (BitAssistant.getShortBytesFromIntegerNetwork (initChunk.getNumberOfInboundStreams ()));
		bytes.addRange (BitAssistant.getIntegerBytesFromLongNetwork (initChunk.getInitialTSN ()));
		SCTPTLVParameter.addParameters (bytes, initChunk.getParameters ());
		// The two length bytes are inserted here, so the count gets 2 more. With no parameters, 18
		// bytes are written before this step and the length is 20. Only padding between parameters
		// is counted, never after the last one.
		bytes.insertRange (2, BitAssistant.getShortBytesFromIntegerNetwork (bytes.getCount () + 2));
		return bytes.toArray ();
	}

	public byte[] getBytes ()
	{
		return getBytes (this);
	}

	/** Reads an INIT or INIT ACK that starts at the first byte; null with bytesTaken 0 if it is malformed. */
	public static SCTPInitChunk parseBytes (byte[] bytes, IntegerHolder bytesTaken)
	{
		// The length field is read only when the 4-byte chunk header is present. A chunk shorter
		// than the 20-byte fixed part, or longer than the input, is rejected.
		int length = (bytes.length >= 4) ? BitAssistant.toIntegerFromShortNetwork (bytes, 2) : 0;
		if (length < 20 || length > bytes.length)
		{
			bytesTaken.setValue (0);
			return null;
		}
		ArrayList<SCTPTLVParameter> parameters = new ArrayList<SCTPTLVParameter> ();
		IntegerHolder taken = new IntegerHolder (0);
		// Parameters are read from a copy cut at the chunk length, so the last one cannot run into
		// whatever follows the chunk.
		byte[] chunkBytes = BitAssistant.subArray (bytes, 0, length);
		// Each step moves by the padded parameter length. A parameter that cannot be read ends the
		// list, but the chunk is still returned with the parameters read before it.
		for (int offset = 20; offset < length; offset += taken.getValue ())
		{
			SCTPTLVParameter parameter = SCTPTLVParameter.parseBytes (chunkBytes, offset, taken);
			if (parameter == null)
			{
				break;
			}
			parameters.add (parameter);
		}
		// This is the length field as written, without any padding after the chunk.
		bytesTaken.setValue (length);
		// The type is masked to read it as unsigned, so one parser serves both INIT and INIT ACK.
		return new SCTPInitChunk (bytes[0] & 0xFF, BitAssistant.toLongFromIntegerNetwork (bytes, 4), BitAssistant.toLongFromIntegerNetwork (bytes, 8), BitAssistant.toIntegerFromShortNetwork (bytes, 12), BitAssistant.toIntegerFromShortNetwork (bytes, 14), BitAssistant.toLongFromIntegerNetwork (bytes, 16), parameters.toArray (new SCTPTLVParameter[0]));
	}

	/** The parameter of the given type, or null. */
	public SCTPTLVParameter getParameter (int type)
	{
		// Returns the first match. _parameters must not be null.
		for (SCTPTLVParameter parameter : _parameters)
		{
			if (parameter.getType () == type)
			{
				return parameter;
			}
		}
		return null;
	}

	public SCTPInitChunk (int chunkType, long initiateTag, long advertisedReceiverWindowCredit, int numberOfOutboundStreams, int numberOfInboundStreams, long initialTSN, SCTPTLVParameter[] parameters)
	{
		super ();
		// The type comes from the caller, which picks INIT or INIT ACK.
		_chunkType = chunkType;
		// INIT and INIT ACK must each be the only chunk in their packet.
		super.setCanBundleWithDataAndSACKChunks (false);
		super.setUnrecognized (false);
		_initiateTag = initiateTag;
		_advertisedReceiverWindowCredit = advertisedReceiverWindowCredit;
		_numberOfOutboundStreams = numberOfOutboundStreams;
		_numberOfInboundStreams = numberOfInboundStreams;
		_initialTSN = initialTSN;
		_parameters = parameters;
	}

	public long getInitiateTag ()
	{
		return _initiateTag;
	}

	public long getAdvertisedReceiverWindowCredit ()
	{
		return _advertisedReceiverWindowCredit;
	}

	public int getNumberOfOutboundStreams ()
	{
		return _numberOfOutboundStreams;
	}

	public int getNumberOfInboundStreams ()
	{
		return _numberOfInboundStreams;
	}

	public long getInitialTSN ()
	{
		return _initialTSN;
	}

	public SCTPTLVParameter[] getParameters ()
	{
		return _parameters;
	}
}
