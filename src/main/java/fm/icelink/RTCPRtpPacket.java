package fm.icelink;

/**
 * Base for transport-layer feedback packets. createPacket maps a message type to its subclass.
 */
public abstract class RTCPRtpPacket extends RTCPFeedbackPacket
{

	/**
	 * Create a packet of the specified type.
	 *
	 * @param packetType The message type byte.
	 * @return The RTCP transport specific feedback packet as a specific type (not only the abstract super-type).
	 */
	public static RTCPRtpPacket createPacket(byte packetType)
	{
		RTCPRtpPacket retVal = null;
		// Only message type 1 is recognized, and every other type returns null.
		if (packetType == 1) // Generic NACK
		{
			retVal = new RTCPGenericNackPacket();
		}
		return retVal;
	}

	/**
	 * Construct a new RTCP transport-specific packet of the specified type.
	 *
	 * @param messageType The transport-specific message type.
	 */
	public RTCPRtpPacket(byte messageType)
	{
		super(messageType);
	}

}
