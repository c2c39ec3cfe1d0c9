/*
 * Encodes and decodes one SDES chunk: a 32-bit SSRC, its items, a zero terminator byte and zero
 * padding up to a multiple of four bytes. parseBytes reports through newOffset where the chunk
 * ended, which lets the packet parser continue from that point.
 */
package fm.icelink;

import fm.ArrayExtensions;
import fm.BitAssistant;
import fm.ByteCollection;
import fm.IntegerHolder;

import java.util.ArrayList;

public class RTCPSourceDescriptionChunk
{

	/**
	 * Example: an SSRC (4 bytes) plus one item with 4 text bytes (2+4) gives 10 bytes. The
	 * terminator makes 11, and one pad byte brings it to 12.
	 */
	public static byte[] getBytes(RTCPSourceDescriptionChunk value) throws Exception
	{
		byte[] retVal = new byte[0];
		if (value != null)
		{
			ByteCollection chunk = new ByteCollection();
			chunk.addRange(BitAssistant.getIntegerBytesFromLongNetwork(value.getSynchronizationSource()));
			if (value.getSourceDescriptionItems() != null)
			{
				for (RTCPSourceDescriptionItem item : value.getSourceDescriptionItems())
				{
					chunk.addRange(item.getBytes());
				}
			}
			// The terminator is written even when there are no items, so an item-less chunk takes
			// 8 bytes: SSRC, terminator and three pad bytes.
			chunk.add((byte)0);

			while ((chunk.getCount() % 4) != 0)
			{
				chunk.add((byte)0);
			}

			retVal = chunk.toArray();
		}
		return retVal;
	}

	public byte[] getBytes() throws Exception
	{
		return getBytes(this);
	}

	private RTCPSourceDescriptionItem[] _sourceDescriptionItems;
	public RTCPSourceDescriptionItem[] getSourceDescriptionItems()
	{
		return _sourceDescriptionItems;
	}

	private long _synchronizationSource;
	public long getSynchronizationSource()
	{
		return _synchronizationSource;
	}

	public static RTCPSourceDescriptionChunk parseBytes(byte[] data, int offset, IntegerHolder newOffset)
	{
		RTCPSourceDescriptionChunk retVal = null;

		int fieldStartLocation = offset;
		// 32 bits of SSRC
		int minChunkSize = 4;

		// With fewer than 4 bytes left for the SSRC, the result is null and newOffset equals the
		// input offset, which ends the SDES loop.
		if (data != null && offset >= 0 && offset + minChunkSize <= ArrayExtensions.getLength(data))
		{
			retVal = new RTCPSourceDescriptionChunk();

			// read SSRC
			long ssrc = BitAssistant.toLongFromIntegerNetwork(data, fieldStartLocation);
			fieldStartLocation += 4;
			retVal.setSynchronizationSource(ssrc);

			// find items in this RTCP SDES chunk
			ArrayList<RTCPSourceDescriptionItem> list = new ArrayList<>();
			// If the data runs out before a zero byte, the loop stops at the array end and no
			// padding is skipped.
			while (fieldStartLocation < ArrayExtensions.getLength(data))
			{
				// end of the item list: skip padding to the next 32-bit boundary, which ends the chunk
				if (data[fieldStartLocation] == 0)
				{
					fieldStartLocation++;
					// Alignment is measured against the absolute index in data. This matches
					// getBytes because each earlier chunk is padded to a multiple of four.
					// Example: a terminator at index 10 moves the index to 11, and padding moves
					// it to 12.
					while (fieldStartLocation % 4 != 0)
					{
						fieldStartLocation++;
					}
					break;
				}

				IntegerHolder newItemOffset = new IntegerHolder(fieldStartLocation);
				RTCPSourceDescriptionItem item = RTCPSourceDescriptionItem.parseBytes(data, fieldStartLocation, newItemOffset);
				fieldStartLocation = newItemOffset.getValue();

				// no further SDES items, exit loop
				if (item == null)
				{
					// An item whose text runs past the data ends the list. Its offset has still
					// moved past the type and length bytes.
					break;
				}

				list.add(item);
			}
			RTCPSourceDescriptionItem[] items = new RTCPSourceDescriptionItem[list.size()];
			list.toArray(items);
			retVal.setSourceDescriptionItems(items);
		}
		else
		{
			fieldStartLocation = offset;
		}

		newOffset.setValue(fieldStartLocation);
		return retVal;
	}

	public void setSourceDescriptionItems(RTCPSourceDescriptionItem[] value)
	{
		_sourceDescriptionItems = value;
	}

	public void setSynchronizationSource(long value)
	{
		_synchronizationSource = value;
	}

}
