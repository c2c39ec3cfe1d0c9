package fm.icelink;

/**
 * Slice Loss Indication feedback packet. Its indications are held on the object, and serializeFCI
 * writes an empty FCI.
 */
public class RTCPSliPacket extends RTCPPsPacket
{

	/**
	 * Deserialize the packet's FCI payload.
	 */
	@Override
	protected void deserializeFCI()
	{
	}

	private RTCPSliceLossIndication[] _sliceLossIndications;

	/**
	 * Get a byte indicating the packet type.
	 *
	 * @return A byte indicating the packet type.
	 */
	public static byte getFeedbackMessageTypeByte()
	{
		// createPacket compares incoming message types against this value.
		return 2;
	}

	/**
	 * Get the SLI lost slice indications on this RTCP SLI packet
	 */
	public RTCPSliceLossIndication[] getSliceLossIndications()
	{
		return _sliceLossIndications;
	}

	/**
	 * Create and initialize an instance of the Slice Loss Indication RTCP packet type.
	 */
	public RTCPSliPacket()
	{
		// The message type byte is fixed here, so every instance reports type 2.
		super(RTCPSliPacket.getFeedbackMessageTypeByte());
	}

	/**
	 * Serialize the packet's FCI payload.
	 */
	@Override
	protected void serializeFCI()
	{
		byte[] payload = new byte[0];
		super.setFCIPayload(payload);
	}

	/**
	 * Set the SLI slice loss indications on this RTCP SLI packet
	 */
	public void setSliceLossIndications(RTCPSliceLossIndication[] value)
	{
		_sliceLossIndications = value;
	}

}
