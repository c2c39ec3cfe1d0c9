package fm.icelink;

import fm.BitAssistant;
import fm.ByteCollection;
import fm.IntegerHolder;

/**
 * DATA chunk (RFC 4960, section 3.3.1): one fragment of a user message with its TSN, stream,
 * stream sequence number and payload protocol identifier. The sender also keeps its
 * retransmission state here while the chunk is outstanding.
 */
class SCTPDataChunk
{
	private long _tsn;
	private int _streamIdentifier;
	private int _streamSequenceNumber;
	private long _payloadProtocolIdentifier;
	private boolean _unordered;
	private boolean _beginning;
	private boolean _ending;
	private byte[] _userData;

	/** Send time in ms, 0 while not yet sent. */
	long _sentTime;
	boolean _retransmitted;
	boolean _gapAcked;
	boolean _markedForRetransmission;
	int _missingReports;
	/** Set on the last fragment of a message, so the sender learns when the whole message is acknowledged. */
	SendSCTPArgs _sendArgs;

	public static byte[] getBytes (SCTPDataChunk dataChunk)
	{
		ByteCollection bytes = new ByteCollection ();
		bytes.add ((byte)SCTPChunkType.getData ());
		// U = 4, B = 2, E = 1. A message sent in a single chunk carries B and E, flags 3.
		bytes.add ((byte)((dataChunk.getUnordered () ? 4 : 0) | (dataChunk.getBeginning () ? 2 : 0) | (dataChunk.getEnding () ? 1 : 0)));
		// The fixed part is 16 bytes: type, flags and length 4, TSN 4, stream 2, SSN 2, PPID 4.
		// For example, 100 bytes of data give 116. Padding is not counted.
		bytes.addRange (BitAssistant.getShortBytesFromIntegerNetwork (16 + dataChunk.getUserData ().length));
		// The TSN is an unsigned 32-bit value, held in a long.
		bytes.addRange (BitAssistant.getIntegerBytesFromLongNetwork (dataChunk.getTSN ()));
		bytes.addRange (BitAssistant.getShortBytesFromIntegerNetwork (dataChunk.getStreamIdentifier ()));
		bytes.addRange (BitAssistant.getShortBytesFromIntegerNetwork (dataChunk.getStreamSequenceNumber ()));
		bytes.addRange (BitAssistant.getIntegerBytesFromLongNetwork (dataChunk.getPayloadProtocolIdentifier ()));
		bytes.addRange (dataChunk.getUserData ());
		return bytes.toArray ();
	}

	public byte[] getBytes ()
	{
		return getBytes (this);
	}

	/** Reads the chunk that starts at the first byte; returns null with bytesTaken 0 if it is short. */
	public static SCTPDataChunk parseBytes (byte[] bytes, IntegerHolder bytesTaken)
	{
		int length = (bytes.length >= 4) ? BitAssistant.toIntegerFromShortNetwork (bytes, 2) : 0;
		// Fewer than 16 bytes cannot hold the fixed fields, so such a chunk is rejected.
		if (length < 16 || length > bytes.length)
		{
			bytesTaken.setValue (0);
			return null;
		}
		// The byte is sign-extended here, but only the low three bits are tested.
		int flags = bytes[1];
		SCTPDataChunk chunk = new SCTPDataChunk (BitAssistant.toLongFromIntegerNetwork (bytes, 4), BitAssistant.toIntegerFromShortNetwork (bytes, 8), BitAssistant.toIntegerFromShortNetwork (bytes, 10), BitAssistant.toLongFromIntegerNetwork (bytes, 12), (flags & 4) != 0, (flags & 2) != 0, (flags & 1) != 0, BitAssistant.subArray (bytes, 16, length - 16));
		// bytesTaken is the unpadded length.
		bytesTaken.setValue (length);
		return chunk;
	}

	public SCTPDataChunk (long tsn, int streamIdentifier, int streamSequenceNumber, long payloadProtocolIdentifier, boolean unordered, boolean beginning, boolean ending, byte[] userData)
	{
		_tsn = tsn;
		_streamIdentifier = streamIdentifier;
		_streamSequenceNumber = streamSequenceNumber;
		_payloadProtocolIdentifier = payloadProtocolIdentifier;
		_unordered = unordered;
		_beginning = beginning;
		_ending = ending;
		_userData = userData;
	}

	public long getTSN ()
	{
		return _tsn;
	}

	public int getStreamIdentifier ()
	{
		return _streamIdentifier;
	}

	public int getStreamSequenceNumber ()
	{
		return _streamSequenceNumber;
	}

	public long getPayloadProtocolIdentifier ()
	{
		return _payloadProtocolIdentifier;
	}

	public boolean getUnordered ()
	{
		return _unordered;
	}

	/** B flag: the first fragment of a message. */
	public boolean getBeginning ()
	{
		return _beginning;
	}

	/** E flag: the last fragment of a message. */
	public boolean getEnding ()
	{
		return _ending;
	}

	public byte[] getUserData ()
	{
		return _userData;
	}
}
