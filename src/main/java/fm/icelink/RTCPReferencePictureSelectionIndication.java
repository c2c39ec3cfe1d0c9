package fm.icelink;

import fm.ByteCollection;

/**
 * Feedback control information structure carried by an RPSI payload-specific feedback packet.
 */
public class RTCPReferencePictureSelectionIndication
{

    /**
     * Serialize the RTCP packet payload-specific feedback RPSI FCI structure to bytes.
     *
     * @param value The value.
     * @return A byte array representing the RTCP packet payload-specific feedback RPSI FCI.
     */
    public static byte[] getBytes(RTCPReferencePictureSelectionIndication value)
    {
        // A null value gives an empty array rather than an exception, so callers can append the
        // result without checking.
        byte[] retVal = new byte[0];
        if (value != null)
        {
            ByteCollection payload = new ByteCollection();
            retVal = payload.toArray();
        }
        return retVal;
    }

    /**
     * Serialize the RTCP packet payload-specific feedback RPSI FCI structure to bytes.
     *
     * @return A byte array representing the RTCP packet payload-specific feedback RPSI FCI.
     */
    public byte[] getBytes()
    {
        // Delegates to the static form, which also accepts null.
        return getBytes(this);
    }

    /**
     * Parse the specified bytes as a an RTCP payload-specific feedback RPSI FCI.
     *
     * @param value The bytes.
     * @return The RTCP payload-specific feedback RPSI FCI represented by the bytes.
     */
    public static RTCPReferencePictureSelectionIndication parseBytes(byte[] value)
    {
        return null;
    }

}
