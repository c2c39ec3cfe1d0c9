package fm.icelink;

/**
 * Picture Loss Indication feedback packet. It carries no feedback control information, so both FCI
 * hooks have nothing to read or write.
 */
public class RTCPPliPacket extends RTCPPsPacket
{

	/**
	 * Deserialize the packet's FCI payload.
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
		// createPacket compares incoming message types against this value, so it must stay
		// distinct from the other payload-specific types.
		return 1;
	}

	/**
	 * Create and initialize an instance of the Picture Loss Indication RTCP packet type.
	 */
	public RTCPPliPacket()
	{
		super(RTCPPliPacket.getFeedbackMessageTypeByte());
	}

	/**
	 * Serialize the packet's FCI payload.
	 */
	@Override
	protected void serializeFCI()
	{
		// An empty FCI payload is set rather than left unset, so the base packet always has a
		// payload to serialize.
		byte[] payload = new byte[0];
		super.setFCIPayload(payload);
	}

}
