package fm.icelink;

import fm.ArrayExtensions;
import fm.BitAssistant;
import fm.ByteCollection;

import java.util.ArrayList;

/**
 * An RTCP packet of type Sender Report: the sender's SSRC, its NTP and RTP time, the packets
 * and octets it has sent, then the report blocks about the sources it receives. Fields left at 0
 * are filled in by the media stream when the packet is sent.
 */
public class RTCPSrPacket extends RTCPReportPacket
{

	private long _ntpTimestamp;
	private long _rtpTimestamp;
	private long _packetCount;
	private long _octetCount;

	/**
	 * Create an RTCP packet of type Sender Report.
	 */
	public RTCPSrPacket()
	{
		super();
	}

	@Override
	protected void deserialize()
	{
		byte[] payload = super.getPayload();
		ArrayList<RTCPReportBlock> reportBlocks = new ArrayList<RTCPReportBlock>();
		// A payload under 24 bytes leaves the sender fields as they were and yields no report
		// blocks.
		if (ArrayExtensions.getLength(payload) >= 24)
		{
			super.setSynchronizationSource(BitAssistant.toLongFromIntegerNetwork(payload, 0));
			// The NTP timestamp fills 8 bytes, offsets 4 to 11, so the RTP timestamp starts at 12.
			setNTPTimestamp(BitAssistant.toLongNetwork(payload, 4));
			setRTPTimestamp(BitAssistant.toLongFromIntegerNetwork(payload, 12));
			setPacketCount(BitAssistant.toLongFromIntegerNetwork(payload, 16));
			setOctetCount(BitAssistant.toLongFromIntegerNetwork(payload, 20));
			// the report count bounds the blocks, and so does the payload
			for (int i = 0, offset = 24; i < super.getFirstByte() && offset + 24 <= ArrayExtensions.getLength(payload); i++, offset += 24)
			{
				// Blocks follow the 24-byte sender info back to back. For example, two blocks need
				// a 72-byte payload.
				reportBlocks.add(RTCPReportBlock.parseBytes(BitAssistant.subArray(payload, offset, 24)));
			}
		}
		super.setReportBlocks(reportBlocks.toArray(new RTCPReportBlock[0]));
	}

	/**
	 * Get the 64-bit NTP timestamp: seconds since 1900 in the high 32 bits, fraction in the low.
	 */
	public long getNTPTimestamp()
	{
		return _ntpTimestamp;
	}

	public long getOctetCount()
	{
		return _octetCount;
	}

	public long getPacketCount()
	{
		return _packetCount;
	}

	public long getRTPTimestamp()
	{
		return _rtpTimestamp;
	}

	@Override
	protected void serialize()
	{
		// Null report blocks serialize as a count of 0 and no blocks.
		int blockCount = (super.getReportBlocks() == null) ? 0 : ArrayExtensions.getLength(super.getReportBlocks());
		// The report count is taken from the blocks themselves, so it always matches what is
		// written below.
		super.setFirstByte((byte)blockCount);

		ByteCollection payload = new ByteCollection();
		payload.addRange(BitAssistant.getIntegerBytesFromLongNetwork(super.getSynchronizationSource()));
		// This layout, 4 + 8 + 4 + 4 + 4 = 24 bytes, must match the offsets read in deserialize.
		payload.addRange(BitAssistant.getLongBytesNetwork(getNTPTimestamp()));
		payload.addRange(BitAssistant.getIntegerBytesFromLongNetwork(getRTPTimestamp()));
		payload.addRange(BitAssistant.getIntegerBytesFromLongNetwork(getPacketCount()));
		payload.addRange(BitAssistant.getIntegerBytesFromLongNetwork(getOctetCount()));
		for (int i = 0; i < blockCount; i++)
		{
			payload.addRange(super.getReportBlocks()[i].getBytes());
		}
		super.setPayload(payload.toArray());
	}

	public void setNTPTimestamp(long value)
	{
		_ntpTimestamp = value;
	}

	public void setOctetCount(long value)
	{
		_octetCount = value;
	}

	public void setPacketCount(long value)
	{
		_packetCount = value;
	}

	public void setRTPTimestamp(long value)
	{
		_rtpTimestamp = value;
	}

}
