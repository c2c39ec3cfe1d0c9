package fm.icelink;

/**
 * Base for payload-specific feedback packets. createPacket picks the concrete subclass from the
 * feedback message type.
 */
public abstract class RTCPPsPacket extends RTCPFeedbackPacket
{

	/**
	 * Create a packet of the specified type.
	 *
	 * @param packetType The message type byte.
	 * @return The RTCP payload specific feedback packet as a specific type (not only the abstract super-type).
	 */
	public static RTCPPsPacket createPacket(byte packetType)
	{
		// Stays null when the type matches none of the known subclasses, so callers must handle a
		// null result for unrecognized feedback types.
		RTCPPsPacket retVal = null;
		if (packetType == RTCPPliPacket.getFeedbackMessageTypeByte())
		{
			retVal = new RTCPPliPacket();
		}
		else if (packetType == RTCPSliPacket.getFeedbackMessageTypeByte())
		{
			retVal = new RTCPSliPacket();
		}
		else if (packetType == RTCPRpsiPacket.getFeedbackMessageTypeByte())
		{
			retVal = new RTCPRpsiPacket();
		}
		else if (packetType == RTCPAfbPacket.getFeedbackMessageTypeByte())
		{
			retVal = new RTCPAfbPacket();
		}
		return retVal;
	}

	/**
	 * Construct a new RTCP payload-specific packet of the specified type.
	 *
	 * @param messageType The payload-specific message type.
	 */
	public RTCPPsPacket(byte messageType)
	{
		super(messageType);
	}

}
