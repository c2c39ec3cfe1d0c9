package fm.icelink;

import fm.ArrayExtensions;
import fm.BitAssistant;
import fm.ByteCollection;

/*
     0                   1                   2                   3
     0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1
    +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
    |V=2|P| subtype |   PT=APP=204  |             length            |
    +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
    |                           SSRC/CSRC                           |
    +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
    |                          name (ASCII)                         |
    +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
    |                   application-dependent data                 ...
    +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
*/

/**
 * An RTCP packet of type Application-Defined (APP): the sender's SSRC, a four-byte name and the
 * application's data. The subtype is the header's first byte.
 */
public class RTCPAppPacket extends RTCPPacket
{

	private long _synchronizationSource;
	private byte[] _name = new byte[4];
	private byte[] _data = new byte[0];

	/**
	 * Create an RTCP packet of type Application-Defined.
	 */
	public RTCPAppPacket()
	{
		super();
	}

	@Override
	protected void deserialize()
	{
		byte[] payload = super.getPayload();
		// A payload under 8 bytes lacks the SSRC and name, so every field keeps its previous
		// value.
		if (ArrayExtensions.getLength(payload) >= 8)
		{
			setSynchronizationSource(BitAssistant.toLongFromIntegerNetwork(payload, 0));
			// Four name bytes start at offset 4. All bytes after offset 8 are data, including zero
			// fill that was not marked as padding.
			setName(BitAssistant.subArray(payload, 4, 4));
			setData(BitAssistant.subArray(payload, 8));
		}
	}

	/**
	 * Get the application data, a multiple of four bytes once sent.
	 */
	public byte[] getData()
	{
		return _data;
	}

	/**
	 * Get the four ASCII bytes that name the application.
	 */
	public byte[] getName()
	{
		return _name;
	}

	public long getSynchronizationSource()
	{
		return _synchronizationSource;
	}

	@Override
	protected void serialize()
	{
		ByteCollection payload = new ByteCollection();
		payload.addRange(BitAssistant.getIntegerBytesFromLongNetwork(getSynchronizationSource()));
		for (int i = 0; i < 4; i++)
		{
			// The name always takes four bytes. A shorter or null name is filled with zeros, and a
			// longer one is cut to four.
			payload.add((getName() != null && i < ArrayExtensions.getLength(getName())) ? getName()[i] : (byte)0);
		}
		if (getData() != null)
		{
			// Data is not padded here; getBytes fills the payload to whole 32-bit words.
			payload.addRange(getData());
		}
		super.setPayload(payload.toArray());
	}

	public void setData(byte[] value)
	{
		_data = value;
	}

	public void setName(byte[] value)
	{
		_name = value;
	}

	public void setSynchronizationSource(long value)
	{
		_synchronizationSource = value;
	}

}
