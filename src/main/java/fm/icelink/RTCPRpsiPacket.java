package fm.icelink;

/**
 * Reference Picture Selection Indication payload-specific feedback (RFC 4585 6.3.3). The FCI
 * (padding bits, payload type and the codec's picture reference) is kept as received or set.
 */
public class RTCPRpsiPacket extends RTCPPsPacket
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
		// Feedback message type 3 marks RPSI among payload-specific feedback messages.
		return 3;
	}

	/**
	 * Create a packet of this feedback type.
	 */
	public RTCPRpsiPacket()
	{
		// The base class takes the FMT byte that sits in the header's first byte.
		super(RTCPRpsiPacket.getFeedbackMessageTypeByte());
	}

	/**
	 * The FCI payload is sent as it stands.
	 */
	@Override
	protected void serializeFCI()
	{
	}

}
