package fm.icelink;

import fm.ArrayExtensions;
import fm.BitAssistant;
import fm.ByteCollection;

/*
     0                   1                   2                   3
     0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1
    +=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+
    |                 SSRC_1 (SSRC of first source)                 |
    +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
    | fraction lost |       cumulative number of packets lost       |
    +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
    |           extended highest sequence number received           |
    +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
    |                      interarrival jitter                      |
    +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
    |                         last SR (LSR)                         |
    +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
    |                   delay since last SR (DLSR)                  |
    +=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+
*/

/**
 * A 24-byte reception report block of a sender or receiver report. A new block has every
 * statistic at -1, meaning unset, so that the media stream fills only the ones left unset.
 */
public class RTCPReportBlock
{

	/**
	 * SSRC has no unset marker: it stays 0 until set, unlike the statistics below.
	 */
	private long _synchronizationSource;
	private short _fractionLost = -1;
	private int _cumulativeNumberOfPacketsLost = -1;
	private long _extendedHighestSequenceNumberReceived = -1;
	private long _interarrivalJitter = -1;
	private int _lastSenderReportTimestamp = -1;
	private long _delaySinceLastSenderReport = -1;

	/**
	 * Create a report block with every statistic unset.
	 */
	public RTCPReportBlock()
	{
	}

	/**
	 * Serialize the block to its 24 bytes. The cumulative loss is a signed 24-bit field.
	 */
	public byte[] getBytes()
	{
		ByteCollection bytes = new ByteCollection();
		// The SSRC, highest sequence, jitter and DLSR are 32-bit fields on the wire, held in
		// longs.
		bytes.addRange(BitAssistant.getIntegerBytesFromLongNetwork(getSynchronizationSource()));
		// Fraction lost keeps its low 8 bits and the loss its low 24. An unset loss of -1 is
		// written as 0xFFFFFF, which parseBytes sign-extends back to -1.
		bytes.addRange(BitAssistant.getIntegerBytesNetwork(((getFractionLost() & 0xFF) << 24) | (getCumulativeNumberOfPacketsLost() & 0xFFFFFF)));
		bytes.addRange(BitAssistant.getIntegerBytesFromLongNetwork(getExtendedHighestSequenceNumberReceived()));
		bytes.addRange(BitAssistant.getIntegerBytesFromLongNetwork(getInterarrivalJitter()));
		bytes.addRange(BitAssistant.getIntegerBytesNetwork(getLastSenderReportTimestamp()));
		bytes.addRange(BitAssistant.getIntegerBytesFromLongNetwork(getDelaySinceLastSenderReport()));
		return bytes.toArray();
	}

	/**
	 * Parse a report block from its 24 bytes.
	 *
	 * @return The block, or null when fewer than 24 bytes are given.
	 */
	public static RTCPReportBlock parseBytes(byte[] data)
	{
		// Data longer than 24 bytes is accepted; only the first 24 bytes are read.
		if (data == null || ArrayExtensions.getLength(data) < 24)
		{
			return null;
		}
		RTCPReportBlock block = new RTCPReportBlock();
		block.setSynchronizationSource(BitAssistant.toLongFromIntegerNetwork(data, 0));
		// Masking keeps a parsed fraction in 0..255, so only an unset block has a negative
		// fraction lost.
		block.setFractionLost((short)(data[4] & 0xFF));
		// shifting the 24-bit field to the top and back extends its sign
		block.setCumulativeNumberOfPacketsLost((BitAssistant.toIntegerNetwork(data, 4) << 8) >> 8);
		block.setExtendedHighestSequenceNumberReceived(BitAssistant.toLongFromIntegerNetwork(data, 8));
		block.setInterarrivalJitter(BitAssistant.toLongFromIntegerNetwork(data, 12));
		block.setLastSenderReportTimestamp(BitAssistant.toIntegerNetwork(data, 16));
		block.setDelaySinceLastSenderReport(BitAssistant.toLongFromIntegerNetwork(data, 20));
		return block;
	}

	public int getCumulativeNumberOfPacketsLost()
	{
		return _cumulativeNumberOfPacketsLost;
	}

	/**
	 * Get the delay since the last sender report, in units of 1/65536 seconds.
	 */
	public long getDelaySinceLastSenderReport()
	{
		return _delaySinceLastSenderReport;
	}

	public long getExtendedHighestSequenceNumberReceived()
	{
		return _extendedHighestSequenceNumberReceived;
	}

	/**
	 * Get the fraction of packets lost since the previous report, in 256ths.
	 */
	public short getFractionLost()
	{
		return _fractionLost;
	}

	public long getInterarrivalJitter()
	{
		return _interarrivalJitter;
	}

	/**
	 * Get the middle 32 bits of the NTP timestamp of the last sender report received.
	 */
	public int getLastSenderReportTimestamp()
	{
		return _lastSenderReportTimestamp;
	}

	/**
	 * Get the fraction lost as a share of one, for example 0.25 for a fraction lost of 64.
	 */
	public double getPercentLost()
	{
		// An unset fraction of -1 yields 0 rather than a negative share.
		return (getFractionLost() < 0) ? 0 : getFractionLost() / 256.0;
	}

	public long getSynchronizationSource()
	{
		return _synchronizationSource;
	}

	public void setCumulativeNumberOfPacketsLost(int value)
	{
		_cumulativeNumberOfPacketsLost = value;
	}

	public void setDelaySinceLastSenderReport(long value)
	{
		_delaySinceLastSenderReport = value;
	}

	public void setExtendedHighestSequenceNumberReceived(long value)
	{
		_extendedHighestSequenceNumberReceived = value;
	}

	public void setFractionLost(short value)
	{
		_fractionLost = value;
	}

	public void setInterarrivalJitter(long value)
	{
		_interarrivalJitter = value;
	}

	public void setLastSenderReportTimestamp(int value)
	{
		_lastSenderReportTimestamp = value;
	}

	public void setSynchronizationSource(long value)
	{
		_synchronizationSource = value;
	}

}
