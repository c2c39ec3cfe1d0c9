package fm.icelink;

import fm.ArrayExtensions;
import fm.BitAssistant;
import fm.ByteCollection;

import java.util.ArrayList;

/**
 * An RTCP packet of type Receiver Report.
 * <p>
 * RTCP packets are typically used in pairs with media packets. RTCP packets of type Receiver
 * Report contain statistics and information about media packets received from other
 * participants in the RTP session.
 */
public class RTCPRrPacket extends RTCPReportPacket
{

	@Override
	protected void deserialize()
	{
		// The first 4 payload bytes are the reporter's SSRC, read in network byte order.
		super.setSynchronizationSource(BitAssistant.toLongFromIntegerNetwork(super.getPayload(), 0));

		// The report count comes from the header's first byte and is trusted only as an upper
		// bound on the loop.
		byte numberOfChunks = super.getFirstByte();

		// A payload holding only the SSRC yields an empty array, not null.
		if (4 < ArrayExtensions.getLength(super.getPayload()))
		{
			ArrayList<RTCPReportBlock> reportBlocksList = new ArrayList<RTCPReportBlock>();

			int offset = 4;
			int length = 24;
			// Each report block is 24 bytes. The loop stops at the declared count or when the next
			// block would overrun. For example, a 52-byte payload yields at most two blocks (4 + 2
			// × 24).
			for (int i = 0; i < numberOfChunks && offset + length <= ArrayExtensions.getLength(super.getPayload()); i++)
			{
				RTCPReportBlock reportBlock = RTCPReportBlock.parseBytes(BitAssistant.subArray(super.getPayload(), offset, length));
				// A block that fails to parse is dropped, but the offset still advances so later
				// blocks stay aligned.
				if (reportBlock != null)
				{
					reportBlocksList.add(reportBlock);
				}
				offset += length;
			}
			super.setReportBlocks(reportBlocksList.toArray(new RTCPReportBlock[]{}));
		}
		else
		{
			super.setReportBlocks(new RTCPReportBlock[0]);
		}
	}

	/**
	 * Construct an RTCP packet of type Receiver Report.
	 *
	 * @param synchronizationSource The synchronization source (SSRC) of the participant.
	 */
	public RTCPRrPacket(long synchronizationSource)
	{
		super();
		super.setSynchronizationSource(synchronizationSource);
	}

	/**
	 * Create an RTCP packet of type Receiver Report.
	 */
	public RTCPRrPacket()
	{
		super();
	}

	@Override
	protected void serialize()
	{
		if (super.getReportBlocks() != null)
		{
			// The block count goes into the first byte so deserialize reads the same count back.
			super.setFirstByte((byte)ArrayExtensions.getLength(super.getReportBlocks()));
		}

		ByteCollection payload = new ByteCollection();
		// The SSRC must come first, matching the 4-byte offset that deserialize assumes.
		payload.addRange(BitAssistant.getIntegerBytesFromLongNetwork(super.getSynchronizationSource()));
		if (super.getReportBlocks() != null)
		{
			for (RTCPReportBlock block : super.getReportBlocks())
			{
				payload.addRange(block.getBytes());
			}
		}

		super.setPayload(payload.toArray());
	}

}
