package fm.icelink;

import fm.BitAssistant;
import fm.LongExtensions;

/**
 * ICE-CONTROLLING attribute, which holds one 64-bit value.
 */
class STUNIceControllingAttribute extends STUNAttribute {

    /**
     * The value of the attribute.
     */
    public long getValue() {
        return _value;

    }
    private long _value;

    /* (non-Javadoc)
     * @see fm.icelink.STUNAttribute#getValueBytes
     */
    @Override
    byte[] getValueBytes() {
        // Encoded the same way as ICE-CONTROLLED, as eight bytes in network byte order.
        return BitAssistant.getLongBytesNetwork(getValue());

    }

    public void setValue(long value) {
        _value = value;

    }

    /**
     * Reads the first eight bytes in network byte order and ignores any bytes after them, so 00 00
     * 00 00 00 00 01 00 reads as 256.
     */
    public static STUNIceControllingAttribute fromValueBytes(byte[] valueBytes) {
        STUNIceControllingAttribute instance = new STUNIceControllingAttribute();

        {
            instance.setValue(BitAssistant.toLongNetwork(valueBytes, 0));

        }

        return instance;
    }

    /**
     * Initializes a new instance.
     *
     * @param value The value of the attribute.
     */
    public STUNIceControllingAttribute(long value) {
        setValue(value);

    }

    /**
     * Used only by fromValueBytes, which sets the value right after.
     */
    private STUNIceControllingAttribute() {

    }

    /**
     * Returns the string representation of this instance.
     *
     * @return The string representation of this instance.
     */
    @Override
    public String toString() {
        return fm.StringExtensions.format("ICE-CONTROLLING {0}", LongExtensions.toString(getValue()));

    }
}
