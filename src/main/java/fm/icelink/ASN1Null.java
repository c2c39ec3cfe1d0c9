package fm.icelink;

import fm.ArrayExtensions;
import fm.BooleanHolder;
import fm.IntegerHolder;

/**
 * ASN.1 NULL (universal tag 5), whose encoding carries no content bytes.
 */
class ASN1Null extends ASN1Any {
    public ASN1Null() {}

    /**
     * Gets the raw contents of the object.
     *
     * @returns The contents.
     */
    @Override
    public byte[] getContents() {
        // NULL is always encoded with zero content bytes.
        return new byte[0];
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
        tag.setValue(5);
        length.setValue(0);
        constructed.setValue(false);
        extra.setValue(false);
    }

    /**
     * Parses the contents.
     *
     * @param contentBytes Content bytes.
     * @returns The ASN1Null object, or null if the contents are not empty.
     */
    public static ASN1Null parseContents(final byte[] contentBytes) {
        int contentLength = ArrayExtensions.getLength(contentBytes);
        // Any content at all makes the encoding invalid, so null is returned instead of an object.
        if (contentLength != 0) {
            return null;
        }

        return new ASN1Null();
    }

}
