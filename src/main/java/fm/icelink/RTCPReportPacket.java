/*
 * Holds the reporter's synchronization source and an array of report blocks for concrete report
 * packets to fill and read. The single-block getter and setter sit on top of that array: the
 * getter reads element zero, and the setter wraps one block in a new one-element array.
 */
package fm.icelink;

import fm.ArrayExtensions;

public abstract class RTCPReportPacket extends RTCPPacket
{

	private RTCPReportBlock[] _reportBlocks;
	public RTCPReportBlock getReportBlock()
	{
		RTCPReportBlock retVal = null;
		if (getReportBlocks() != null && ArrayExtensions.getLength(getReportBlocks()) > 0)
		{
			retVal = getReportBlocks()[0];
		}
		return retVal;
	}

	public RTCPReportBlock[] getReportBlocks()
	{
		return _reportBlocks;
	}

	private long _synchronizationSource;
	public long getSynchronizationSource()
	{
		return _synchronizationSource;
	}

	/**
	 * Create an empty RTCP report packet.
	 */
	protected RTCPReportPacket()
	{
		super();
	}

	/**
	 * Set the report block.
	 *
	 * @param value The report block.
	 */
	public void setReportBlock(RTCPReportBlock value)
	{
		// Null clears the whole array instead of storing a one-element array that holds null, so
		// getReportBlock then returns null.
		if (value == null)
		{
			setReportBlocks(null);
		}
		else
		{
			RTCPReportBlock[] reportBlocks = new RTCPReportBlock[]
			{
					value
			};
			setReportBlocks(reportBlocks);
		}
	}

	public void setReportBlocks(RTCPReportBlock[] value)
	{
		_reportBlocks = value;
	}

	public void setSynchronizationSource(long value)
	{
		_synchronizationSource = value;
	}

}
