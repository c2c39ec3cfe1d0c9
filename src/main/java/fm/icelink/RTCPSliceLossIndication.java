package fm.icelink;

import fm.ByteCollection;

/**
 * Feedback control information structure carried by an SLI payload-specific feedback packet.
 */
public class RTCPSliceLossIndication
{

    /**
     * Serialize the RTCP packet payload-specific feedback SLI FCI structure to bytes.
     *
     * @param value The value.
     * @return A byte array representing the RTCP packet payload-specific feedback SLI FCI.
     */
    public static byte[] getBytes(RTCPSliceLossIndication value)
    {
        // A null value gives an empty array rather than an exception.
        byte[] retVal = new byte[0];
        if (value != null)
        {
            ByteCollection payload = new ByteCollection();
            retVal = payload.toArray();
        }
        return retVal;
    }

    /**
     * Serialize the RTCP packet payload-specific feedback SLI FCI structure to bytes.
     *
     * @return A byte array representing the RTCP packet payload-specific feedback SLI FCI.
     */
    public byte[] getBytes()
    {
        return getBytes(this);
    }

    /**
     * Parse the specified bytes as a an RTCP payload-specific feedback SLI FCI.
     *
     * @param value The bytes.
     * @return The RTCP payload-specific feedback SLI FCI represented by the bytes.
     */
    public static RTCPSliceLossIndication parseBytes(byte[] value)
    {
        // parseBytes always returns null here, so callers must handle a null result.
        return null;
    }

}
