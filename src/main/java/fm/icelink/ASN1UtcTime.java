package fm.icelink;

import fm.ArrayExtensions;
import fm.BooleanHolder;
import fm.Encoding;
import fm.IntegerHolder;

import java.util.Date;

/**
 * ASN.1 UTCTime (universal tag 23), encoded with a two-digit year and a trailing Z.
 */
class ASN1UtcTime extends ASN1Any {
    /**
     * Defaults to the creation time, so a value-less instance still serializes.
     */
    private Date _value = new Date();

    public ASN1UtcTime() {}

    public ASN1UtcTime(Date value) {
        setValue(value);
    }

    /**
     * Gets the raw contents of the object.
     *
     * @returns The contents.
     */
    @Override
    public byte[] getContents() {
        // YYMMDDHHMMSSZ
        String encodedTimestamp = ASN1Any.serializeTimestamp(getValue(), 2, 2, 2, 2, 2, 2);
        // Thirteen bytes in total, e.g. "240131235959Z"; the century is not carried in the
        // encoding.
        return Encoding.getUTF8().getBytes(fm.StringExtensions.concat(encodedTimestamp, "Z"));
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
        tag.setValue(23);
        length.setValue(0);
        constructed.setValue(false);
        extra.setValue(false);
    }

    /**
     * Gets the value.
     *
     * @returns Value.
     */
    public Date getValue() {
        return _value;
    }

    /**
     * Parses the contents.
     *
     * @param contentBytes Content bytes.
     * @returns The ASN1UtcTime object.
     */
    public static ASN1UtcTime parseContents(final byte[] contentBytes) {
        // The whole content is decoded as text; the format is checked only by
        // deserializeTimestamp.
        String encodedTimestamp = Encoding.getUTF8().getString(contentBytes, 0, ArrayExtensions.getLength(contentBytes));
        return new ASN1UtcTime(ASN1Any.deserializeTimestamp(encodedTimestamp));
    }

    /**
     * Sets the value.
     *
     * @param value Value.
     */
    public void setValue(Date value) {
        _value = value;
    }

}
