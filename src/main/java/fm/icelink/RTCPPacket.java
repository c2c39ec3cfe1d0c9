package fm.icelink;

import fm.ArrayExtensions;
import fm.BitAssistant;
import fm.ByteCollection;

import java.util.ArrayList;

/*
     0                   1                   2                   3
     0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1
    +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
    |V=2|P| RC/FMT  |      PT       |             length            |
    +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
    |                            payload                            |
*/

/**
 * Base of the RTCP packets (RFC 3550, RFC 4585). The first byte holds the 5-bit count or
 * feedback format field of the header, and the payload is everything after the 4-byte header.
 * Subclasses fill the payload in serialize and read it back in deserialize.
 */
public abstract class RTCPPacket
{

	private byte _firstByte;
	private byte[] _payload;

	/**
	 * Create an empty RTCP packet.
	 */
	protected RTCPPacket()
	{
	}

	/**
	 * Read the payload into the packet's fields.
	 */
	protected abstract void deserialize();

	/**
	 * Write the packet's fields into the payload and first byte.
	 */
	protected abstract void serialize() throws Exception;

	/**
	 * Serialize the packet to bytes, the payload padded with zeros to whole 32-bit words.
	 */
	public byte[] getBytes() throws Exception
	{
		serialize();
		// A packet whose serialize set no payload still gets a 4-byte header with length 0.
		byte[] payload = (getPayload() == null) ? new byte[0] : getPayload();
		int payloadLength = ArrayExtensions.getLength(payload);
		// The length field counts 32-bit words after the header. For example, a 9-byte payload
		// gives 3 words, 3 zero bytes of fill and a 16-byte packet.
		int words = (payloadLength + 3) / 4;
		ByteCollection bytes = new ByteCollection();
		// 0x80 sets version 2 with the padding bit clear, so readers take the zero fill as
		// payload.
		bytes.add((byte)(0x80 | (getFirstByte() & 0x1F)));
		bytes.add((byte)getPacketType(this));
		bytes.addRange(BitAssistant.getShortBytesFromIntegerNetwork(words));
		bytes.addRange(payload);
		for (int i = payloadLength; i < words * 4; i++)
		{
			bytes.add((byte)0);
		}
		return bytes.toArray();
	}

	/**
	 * Serialize packets into one compound packet.
	 */
	public static byte[] getBytesMultiple(RTCPPacket[] packets) throws Exception
	{
		ByteCollection bytes = new ByteCollection();
		for (RTCPPacket packet : packets)
		{
			bytes.addRange(packet.getBytes());
		}
		return bytes.toArray();
	}

	/**
	 * Get the 5-bit count (RC, SC) or feedback message type (FMT) field of the header.
	 */
	public byte getFirstByte()
	{
		return _firstByte;
	}

	public byte[] getPayload()
	{
		return _payload;
	}

	/**
	 * The RTCP packet type (PT) of a packet: 200 SR, 201 RR, 202 SDES, 203 BYE, 204 APP, 205
	 * transport-layer feedback, 206 payload-specific feedback.
	 */
	private static int getPacketType(RTCPPacket packet)
	{
		if (packet instanceof RTCPSrPacket)
		{
			return 200;
		}
		if (packet instanceof RTCPRrPacket)
		{
			return 201;
		}
		if (packet instanceof RTCPSdesPacket)
		{
			return 202;
		}
		if (packet instanceof RTCPByePacket)
		{
			return 203;
		}
		if (packet instanceof RTCPAppPacket)
		{
			return 204;
		}
		// Any packet not matched above is feedback: transport-layer (205) for an RTCPRtpPacket,
		// otherwise payload-specific (206).
		return (packet instanceof RTCPRtpPacket) ? 205 : 206;
	}

	/**
	 * Parse a compound RTCP packet into its packets. Parsing stops at the first header that is
	 * not RTCP version 2 or overruns the data; packets of unknown types or feedback formats are
	 * skipped.
	 *
	 * @return The packets, empty when none could be read.
	 */
	public static RTCPPacket[] parseBytes(byte[] data)
	{
		ArrayList<RTCPPacket> packets = new ArrayList<RTCPPacket>();
		int offset = 0;
		// The top two bits must be 10 (version 2). Any other value ends the parse, and packets
		// after it are not read.
		while (offset + 4 <= ArrayExtensions.getLength(data) && (data[offset] & 0xC0) == 0x80)
		{
			// The length field is the total 32-bit words minus one. For example, a field of 1
			// means 8 bytes in all and a 4-byte payload.
			int length = 4 * (BitAssistant.toIntegerFromShortNetwork(data, offset + 2) + 1);
			if (offset + length > ArrayExtensions.getLength(data))
			{
				break;
			}
			int payloadLength = length - 4;
			if ((data[offset] & 0x20) != 0)
			{
				// With the padding bit set, the last byte is the padding count. A count larger
				// than the payload makes payloadLength negative, and the packet is skipped.
				payloadLength -= data[offset + length - 1] & 0xFF;
			}
			// Keeps the low 5 bits: report count, source count or FMT, depending on the type.
			byte firstByte = (byte)(data[offset] & 0x1F);
			RTCPPacket packet = null;
			switch (data[offset + 1] & 0xFF)
			{
				case 200:
					packet = new RTCPSrPacket();
					break;
				case 201:
					packet = new RTCPRrPacket();
					break;
				case 202:
					packet = new RTCPSdesPacket();
					break;
				case 203:
					packet = new RTCPByePacket();
					break;
				case 204:
					packet = new RTCPAppPacket();
					break;
				case 205:
					packet = RTCPRtpPacket.createPacket(firstByte);
					break;
				case 206:
					packet = RTCPPsPacket.createPacket(firstByte);
					break;
			}
			if (packet != null && payloadLength >= 0)
			{
				// The first byte is set before deserialize, because BYE reads its source count
				// from it.
				packet.setFirstByte(firstByte);
				packet.setPayload(BitAssistant.subArray(data, offset + 4, payloadLength));
				packet.deserialize();
				packets.add(packet);
			}
			// Skipped packets still advance by their length, so the rest of the compound packet is
			// read.
			offset += length;
		}
		return packets.toArray(new RTCPPacket[0]);
	}

	public void setFirstByte(byte value)
	{
		_firstByte = value;
	}

	public void setPayload(byte[] value)
	{
		_payload = value;
	}

}
