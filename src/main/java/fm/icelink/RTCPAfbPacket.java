package fm.icelink;

/**
 * Application layer feedback (RFC 4585 6.4). The FCI is the application's own message, kept as
 * received or set.
 */
public class RTCPAfbPacket extends RTCPPsPacket
{

	/**
	 * The FCI stays in the FCI payload.
	 */
	@Override
	protected void deserializeFCI()
	{
	}

	/**
	 * Get a byte indicating the packet type.
	 *
	 * @return A byte indicating the packet type.
	 */
	public static byte getFeedbackMessageTypeByte()
	{
		// FMT 15 is application layer feedback in RFC 4585. The base constructor stores it in the
		// header's first byte.
		return 15;
	}

	/**
	 * Create a packet of this feedback type.
	 */
	public RTCPAfbPacket()
	{
		super(RTCPAfbPacket.getFeedbackMessageTypeByte());
	}

	/**
	 * The FCI payload is sent as it stands.
	 */
	@Override
	protected void serializeFCI()
	{
	}

}
