package fm.icelink;

import fm.ArrayExtensions;
import fm.BitAssistant;
import fm.ByteCollection;

/*
     0                   1                   2                   3
     0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1
    +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
    |V=2|P|   FMT   |       PT      |          length               |
    +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
    |                  SSRC of packet sender                        |
    +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
    |                  SSRC of media source                         |
    +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
    :            Feedback Control Information (FCI)                 :
*/

/**
 * Base of the RTCP feedback packets (RFC 4585): the feedback message type is the header's first
 * byte, followed by the sender's and the media source's SSRC and the feedback control
 * information (FCI), which subclasses write and read.
 */
public abstract class RTCPFeedbackPacket extends RTCPPacket
{

	private long _packetSenderSynchronizationSource;
	private long _mediaSourceSynchronizationSource;
	private byte[] _fciPayload;

	/**
	 * Create a feedback packet of a message type.
	 *
	 * @param messageType The feedback message type (FMT).
	 */
	public RTCPFeedbackPacket(byte messageType)
	{
		super();
		// getBytes keeps only the low 5 bits of this value in the header.
		super.setFirstByte(messageType);
	}

	@Override
	protected void deserialize()
	{
		byte[] payload = super.getPayload();
		// With under 8 bytes there are no two SSRCs. Nothing is read and deserializeFCI is not
		// called.
		if (ArrayExtensions.getLength(payload) >= 8)
		{
			setPacketSenderSynchronizationSource(BitAssistant.toLongFromIntegerNetwork(payload, 0));
			setMediaSourceSynchronizationSource(BitAssistant.toLongFromIntegerNetwork(payload, 4));
			setFCIPayload(BitAssistant.subArray(payload, 8));
			// Called only after the FCI payload is stored, because subclasses read from it.
			deserializeFCI();
		}
	}

	/**
	 * Read the FCI payload into the packet's fields.
	 */
	protected abstract void deserializeFCI();

	public byte[] getFCIPayload()
	{
		return _fciPayload;
	}

	public long getMediaSourceSynchronizationSource()
	{
		return _mediaSourceSynchronizationSource;
	}

	public long getPacketSenderSynchronizationSource()
	{
		return _packetSenderSynchronizationSource;
	}

	@Override
	protected void serialize()
	{
		// serializeFCI runs first so subclass fields are in the FCI payload before it is copied.
		serializeFCI();
		ByteCollection payload = new ByteCollection();
		payload.addRange(BitAssistant.getIntegerBytesFromLongNetwork(getPacketSenderSynchronizationSource()));
		payload.addRange(BitAssistant.getIntegerBytesFromLongNetwork(getMediaSourceSynchronizationSource()));
		// A null FCI leaves only the two SSRCs, an 8-byte payload.
		if (getFCIPayload() != null)
		{
			payload.addRange(getFCIPayload());
		}
		super.setPayload(payload.toArray());
	}

	/**
	 * Write the packet's fields into the FCI payload.
	 */
	protected abstract void serializeFCI();

	public void setFCIPayload(byte[] value)
	{
		_fciPayload = value;
	}

	public void setMediaSourceSynchronizationSource(long value)
	{
		_mediaSourceSynchronizationSource = value;
	}

	public void setPacketSenderSynchronizationSource(long value)
	{
		_packetSenderSynchronizationSource = value;
	}

}
