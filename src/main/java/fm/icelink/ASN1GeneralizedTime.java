package fm.icelink;

import fm.ArrayExtensions;
import fm.BooleanHolder;
import fm.Encoding;
import fm.IntegerHolder;

import java.util.Date;

/**
 * ASN.1 GeneralizedTime (universal tag 24), encoded as a four-digit-year timestamp with a trailing
 * Z.
 */
class ASN1GeneralizedTime extends ASN1Any {
    /**
     * Defaults to the creation time, so a value-less instance still serializes.
     */
    private Date _value = new Date();

    public ASN1GeneralizedTime() {}

    public ASN1GeneralizedTime(Date value) {
        setValue(value);
    }

    /**
     * Gets the raw contents of the object.
     *
     * @returns The contents.
     */
    @Override
    public byte[] getContents() {
        // YYYYMMDDHHMMSSZ
        String encodedTimestamp = ASN1Any.serializeTimestamp(getValue(), 4, 2, 2, 2, 2, 2);
        // The trailing Z marks the time as UTC; fifteen bytes in total, e.g. "20240131235959Z".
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
        tag.setValue(24);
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
     * @returns The ASN1GeneralizedTime object.
     */
    public static ASN1GeneralizedTime parseContents(final byte[] contentBytes) {
        // The whole content is decoded as text; the format is checked only by
        // deserializeTimestamp.
        String encodedTimestamp = Encoding.getUTF8().getString(contentBytes, 0, ArrayExtensions.getLength(contentBytes));
        return new ASN1GeneralizedTime(ASN1Any.deserializeTimestamp(encodedTimestamp));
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
