package fm.icelink;

import fm.ArrayExtensions;
import fm.BitAssistant;
import fm.ByteCollection;

/*
     0                   1                   2                   3
     0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1
    +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
    |V=2|P|X|  CC   |M|     PT      |       sequence number         |
    +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
    |                           timestamp                           |
    +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
    |           synchronization source (SSRC) identifier            |
    +=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+
    |            contributing source (CSRC) identifiers             |
    |                             ....                              |
    +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
    |      defined by profile       |           length              |
    +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
    |                        header extension                       |
    +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
*/

/**
 * An RTP packet (RFC 3550): the fixed header, optional CSRC list and header extension, and the
 * payload. A new packet has sequence number -1, which the media stream replaces with its own
 * counter when the packet is sent.
 */
public class RTPPacket
{

	private boolean _marker;
	private byte _payloadType;
	/**
	 * -1 is outside the 16-bit range, so it marks a sequence number not yet assigned.
	 */
	private int _sequenceNumber = -1;
	private long _timestamp;
	private long _synchronizationSource;
	private long[] _contributingSources;
	private int _headerExtensionProfile;
	private byte[] _headerExtension;
	private byte[] _payload;

	/**
	 * Create an empty RTP packet.
	 */
	public RTPPacket()
	{
		this(new byte[0]);
	}

	/**
	 * Create an RTP packet carrying a payload.
	 *
	 * @param payload The payload.
	 */
	public RTPPacket(byte[] payload)
	{
		setPayload(payload);
	}

	/**
	 * Get the length of the fixed RTP header, without CSRCs or extension.
	 */
	public static int getHeaderLength()
	{
		return 12;
	}

	/**
	 * Get the header length of the packet held in the first bytes of data (fixed header, CSRCs
	 * and extension), or -1 when those bytes hold no complete RTP version 2 header.
	 */
	static int getHeaderLength(byte[] data, int length)
	{
		// The top two bits of the first byte must be 10, which is RTP version 2.
		if (data == null || length < getHeaderLength() || length > ArrayExtensions.getLength(data) || (data[0] & 0xC0) != 0x80)
		{
			return -1;
		}
		// Each CSRC takes 4 bytes. For example, CC = 2 gives 12 + 8 = 20.
		int headerLength = getHeaderLength() + 4 * (data[0] & 0x0F);
		if ((data[0] & 0x10) != 0)
		{
			// The 4-byte extension header must be present before its length word can be read.
			if (headerLength + 4 > length)
			{
				return -1;
			}
			// The extension length counts 32-bit words after its 4-byte header. For example, 12 +
			// 4 + 4 * 1 = 20.
			headerLength += 4 + 4 * BitAssistant.toIntegerFromShortNetwork(data, headerLength + 2);
		}
		// A CSRC list or extension claiming more than length bytes rejects the packet.
		return (headerLength > length) ? -1 : headerLength;
	}

	/**
	 * Get the difference between two sequence numbers across the 16-bit wraparound: positive
	 * when a comes after b. For example, the delta of 2 and 65534 is 4.
	 */
	public static int getSequenceNumberDelta(int a, int b)
	{
		// Masking folds the difference into 0..65535 before it is centred on zero.
		int delta = (a - b) & 0xFFFF;
		// A gap of exactly 32768 counts as negative: a = 32768, b = 0 gives -32768.
		return (delta >= 32768) ? delta - 65536 : delta;
	}

	/**
	 * Parse an RTP packet from bytes.
	 *
	 * @return The packet, or null when the bytes are not an RTP packet.
	 */
	public static RTPPacket parseBytes(byte[] data)
	{
		return parseBytes(data, ArrayExtensions.getLength(data));
	}

	/**
	 * Parse an RTP packet from the first length bytes of data. Padding is dropped.
	 *
	 * @return The packet, or null when the bytes are not an RTP packet.
	 */
	public static RTPPacket parseBytes(byte[] data, int length)
	{
		int headerLength = getHeaderLength(data, length);
		if (headerLength < 0)
		{
			return null;
		}
		int payloadLength = length - headerLength;
		// With the P bit set, the last byte counts the padding bytes, itself included.
		if ((data[0] & 0x20) != 0)
		{
			int padding = data[length - 1] & 0xFF;
			// A padding count of 0, or one reaching into the header, means the bytes are not a
			// valid packet.
			if (padding == 0 || padding > payloadLength)
			{
				return null;
			}
			// For example, a 10-byte payload with a padding count of 3 leaves 7 bytes.
			payloadLength -= padding;
		}

		RTPPacket packet = new RTPPacket(BitAssistant.subArray(data, headerLength, payloadLength));
		packet.setMarker((data[1] & 0x80) != 0);
		packet.setPayloadType((byte)(data[1] & 0x7F));
		packet.setSequenceNumber(BitAssistant.toIntegerFromShortNetwork(data, 2));
		packet.setTimestamp(BitAssistant.toLongFromIntegerNetwork(data, 4));
		packet.setSynchronizationSource(BitAssistant.toLongFromIntegerNetwork(data, 8));
		// CSRCs start right after the fixed header. After the loop, offset points at the extension
		// header.
		int offset = getHeaderLength();
		int csrcCount = data[0] & 0x0F;
		if (csrcCount > 0)
		{
			long[] csrcs = new long[csrcCount];
			for (int i = 0; i < csrcCount; i++, offset += 4)
			{
				csrcs[i] = BitAssistant.toLongFromIntegerNetwork(data, offset);
			}
			packet.setContributingSources(csrcs);
		}
		if ((data[0] & 0x10) != 0)
		{
			packet.setHeaderExtensionProfile(BitAssistant.toIntegerFromShortNetwork(data, offset));
			// The extension data keeps any zero fill the sender added to reach whole words.
			packet.setHeaderExtension(BitAssistant.subArray(data, offset + 4, headerLength - offset - 4));
		}
		return packet;
	}

	/**
	 * Serialize the packet to bytes. A header extension is padded with zeros to whole 32-bit
	 * words.
	 */
	public byte[] getBytes()
	{
		// The CC field has 4 bits, so CSRCs past the fifteenth are not written.
		int csrcCount = (getContributingSources() == null) ? 0 : Math.min(15, getContributingSources().length);
		ByteCollection bytes = new ByteCollection();
		// 0x80 sets version 2. The P bit is never set because no padding is appended.
		bytes.add((byte)(0x80 | (getHeaderExtension() != null ? 0x10 : 0) | csrcCount));
		bytes.add((byte)((getMarker() ? 0x80 : 0) | (getPayloadType() & 0x7F)));
		bytes.addRange(BitAssistant.getShortBytesFromIntegerNetwork(getSequenceNumber()));
		bytes.addRange(BitAssistant.getIntegerBytesFromLongNetwork(getTimestamp()));
		bytes.addRange(BitAssistant.getIntegerBytesFromLongNetwork(getSynchronizationSource()));
		for (int i = 0; i < csrcCount; i++)
		{
			bytes.addRange(BitAssistant.getIntegerBytesFromLongNetwork(getContributingSources()[i]));
		}
		if (getHeaderExtension() != null)
		{
			// The word count rounds up. For example, 5 bytes of data give 2 words and 3 zero
			// bytes.
			int words = (ArrayExtensions.getLength(getHeaderExtension()) + 3) / 4;
			bytes.addRange(BitAssistant.getShortBytesFromIntegerNetwork(getHeaderExtensionProfile()));
			bytes.addRange(BitAssistant.getShortBytesFromIntegerNetwork(words));
			bytes.addRange(getHeaderExtension());
			for (int i = ArrayExtensions.getLength(getHeaderExtension()); i < words * 4; i++)
			{
				bytes.add((byte)0);
			}
		}
		// A null payload yields a header-only packet.
		if (getPayload() != null)
		{
			bytes.addRange(getPayload());
		}
		return bytes.toArray();
	}

	public long[] getContributingSources()
	{
		return _contributingSources;
	}

	/**
	 * Get the header extension data, or null when the packet has no header extension.
	 */
	public byte[] getHeaderExtension()
	{
		return _headerExtension;
	}

	/**
	 * Get the profile-defined 16 bits that lead the header extension.
	 */
	public int getHeaderExtensionProfile()
	{
		return _headerExtensionProfile;
	}

	public boolean getMarker()
	{
		return _marker;
	}

	public byte[] getPayload()
	{
		return _payload;
	}

	public byte getPayloadType()
	{
		return _payloadType;
	}

	public int getSequenceNumber()
	{
		return _sequenceNumber;
	}

	public long getSynchronizationSource()
	{
		return _synchronizationSource;
	}

	public long getTimestamp()
	{
		return _timestamp;
	}

	public void setContributingSources(long[] value)
	{
		_contributingSources = value;
	}

	public void setHeaderExtension(byte[] value)
	{
		_headerExtension = value;
	}

	public void setHeaderExtensionProfile(int value)
	{
		_headerExtensionProfile = value;
	}

	public void setMarker(boolean value)
	{
		_marker = value;
	}

	public void setPayload(byte[] value)
	{
		_payload = value;
	}

	public void setPayloadType(byte value)
	{
		_payloadType = value;
	}

	public void setSequenceNumber(int value)
	{
		_sequenceNumber = value;
	}

	public void setSynchronizationSource(long value)
	{
		_synchronizationSource = value;
	}

	public void setTimestamp(long value)
	{
		_timestamp = value;
	}

}
