package fm.icelink;

/**
 * Generic NACK transport-layer feedback (RFC 4585 6.2.1): each 32-bit FCI entry names a lost
 * packet id and a bitmask of the 16 packets after it. The FCI is kept as received or set.
 */
public class RTCPGenericNackPacket extends RTCPRtpPacket
{

	/**
	 * The FCI stays in the FCI payload.
	 */
	@Override
	protected void deserializeFCI()
	{
	}

	/**
	 * Create a packet of this feedback type.
	 */
	public RTCPGenericNackPacket()
	{
		// RTCPRtpPacket.createPacket maps message type 1 to this class
		super((byte)1);
	}

	/**
	 * The FCI payload is sent as it stands.
	 */
	@Override
	protected void serializeFCI()
	{
	}

}
