/*
 * Reads and writes the payload of an RTCP BYE packet: a list of 32-bit source ids, whose count
 * sits in the header's count field, then an optional UTF-8 reason preceded by a one-byte length.
 * RTCPPacket.parseBytes sets the first byte and payload before calling deserialize, and getBytes
 * calls serialize before it writes the header.
 */
package fm.icelink;

import fm.ArrayExtensions;
import fm.BitAssistant;
import fm.ByteCollection;
import fm.Encoding;

/*
     0                   1                   2                   3
     0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1
    +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
    |V=2|P|    SC   |   PT=BYE=203  |             length            |
    +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
    |                           SSRC/CSRC                           |
    +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
    :                              ...                              :
    +=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+=+
    |     length    |               reason for leaving             ...
    +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
*/

/**
 * An RTCP packet of type Goodbye (BYE): the sources leaving the session and an optional reason.
 */
public class RTCPByePacket extends RTCPPacket
{

	private long[] _synchronizationAndContributingSources;
	private String _reasonForLeaving;

	/**
	 * Create an empty goodbye, to be read from a payload.
	 */
	RTCPByePacket()
	{
		// Used by RTCPPacket.parseBytes; deserialize then replaces the empty source list.
		this(new long[0]);
	}

	/**
	 * Create a goodbye for the sources that leave.
	 *
	 * @param synchronizationAndContributingSources The SSRC and CSRCs that leave.
	 */
	public RTCPByePacket(long[] synchronizationAndContributingSources)
	{
		super();
		setSynchronizationAndContributingSources(synchronizationAndContributingSources);
	}

	@Override
	protected void deserialize()
	{
		byte[] payload = super.getPayload();
		// Takes the header's count, bounded by the whole words in the payload. For example, a
		// count of 3 with a 10-byte payload reads 2 sources and looks for the reason at offset 8.
		int count = Math.min(super.getFirstByte(), ArrayExtensions.getLength(payload) / 4);
		long[] sources = new long[count];
		for (int i = 0; i < count; i++)
		{
			sources[i] = BitAssistant.toLongFromIntegerNetwork(payload, i * 4);
		}
		setSynchronizationAndContributingSources(sources);

		int offset = count * 4;
		if (offset < ArrayExtensions.getLength(payload))
		{
			int length = payload[offset] & 0xFF;
			// A reason whose declared length runs past the payload is not read, so the reason
			// stays as it was, null on a new packet.
			if (offset + 1 + length <= ArrayExtensions.getLength(payload))
			{
				setReasonForLeaving(Encoding.getUTF8().getString(payload, offset + 1, length));
			}
		}
	}

	/**
	 * Get the reason for leaving, or null when none was given.
	 */
	public String getReasonForLeaving()
	{
		return _reasonForLeaving;
	}

	public long[] getSynchronizationAndContributingSources()
	{
		return _synchronizationAndContributingSources;
	}

	@Override
	protected void serialize() throws Exception
	{
		long[] sources = getSynchronizationAndContributingSources();
		// The header's count field must match the number of source ids written below.
		super.setFirstByte((byte)sources.length);

		ByteCollection payload = new ByteCollection();
		for (long source : sources)
		{
			payload.addRange(BitAssistant.getIntegerBytesFromLongNetwork(source));
		}
		if (getReasonForLeaving() != null)
		{
			byte[] reason = Encoding.getUTF8().getBytes(getReasonForLeaving());
			// The reason's length has to fit in the single length byte that comes before it.
			if (ArrayExtensions.getLength(reason) > 255)
			{
				throw new Exception("Cannot serialize an RTCP BYE reason with more than 255 bytes of text.");
			}
			payload.add((byte)ArrayExtensions.getLength(reason));
			payload.addRange(reason);
		}
		super.setPayload(payload.toArray());
	}

	public void setReasonForLeaving(String value)
	{
		_reasonForLeaving = value;
	}

	public void setSynchronizationAndContributingSources(long[] value)
	{
		// Null becomes an empty array, so serialize can read the length and loop without a null
		// check.
		_synchronizationAndContributingSources = (value == null) ? new long[0] : value;
	}

}
