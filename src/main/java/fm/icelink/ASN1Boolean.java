package fm.icelink;

import fm.ArrayExtensions;
import fm.BitAssistant;
import fm.BooleanHolder;
import fm.IntegerHolder;

/**
 * ASN.1 BOOLEAN (universal tag 1) holding a single primitive value.
 */
class ASN1Boolean extends ASN1Any {
    private boolean _value;

    public ASN1Boolean() {}

    public ASN1Boolean(boolean value) {
        setValue(value);
    }

    /**
     * Gets the raw contents of the object.
     *
     * @returns The contents.
     */
    @Override
    public byte[] getContents() {
        return BitAssistant.getBooleanBytesNetwork(getValue());
    }

    /**
     * Gets the properties of the object.
     *
     * @param tag         Tag.
     * @param length      Length.
     * @param constructed Constructed.
     * @param extra       Extra.
     */
    @Override
    public void getProperties(IntegerHolder tag, IntegerHolder length, BooleanHolder constructed, BooleanHolder extra) {
        // Universal tag 1 identifies BOOLEAN; length 0 leaves the length to be taken from the
        // contents.
        tag.setValue(1);
        length.setValue(0);
        constructed.setValue(false);
        extra.setValue(false);
    }

    /**
     * Gets the value.
     *
     * @returns Value.
     */
    public boolean getValue() {
        return _value;
    }

    /**
     * Parses the contents.
     *
     * @param contentBytes Content bytes.
     * @returns The ASN1Boolean object, or null if the contents are not a single byte.
     */
    public static ASN1Boolean parseContents(final byte[] contentBytes) {
        int contentLength = ArrayExtensions.getLength(contentBytes);
        // A BOOLEAN must be exactly one content byte; any other length, including a null array, is
        // rejected with null.
        if (contentLength != 1) {
            return null;
        }

        return new ASN1Boolean(BitAssistant.toBooleanNetwork(contentBytes, 0));
    }

    /**
     * Sets the value.
     *
     * @param value Value.
     */
    public void setValue(boolean value) {
        _value = value;
    }

}
