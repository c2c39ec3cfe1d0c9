package fm.icelink;

import fm.ArrayExtensions;
import fm.BooleanHolder;
import fm.ByteCollection;
import fm.IntegerHolder;

import java.util.ArrayList;

/**
 * ASN.1 SEQUENCE (universal tag 16): constructed, with elements encoded in their given order.
 */
class ASN1Sequence extends ASN1Array {
    /**
     * Initializes a new instance of the ASN1Sequence class.
     */
    public ASN1Sequence() {
        this(new ASN1Any[0]);
    }

    /**
     * Initializes a new instance of the ASN1Sequence class.
     *
     * @param values Values.
     */
    public ASN1Sequence(ASN1Any[] values) {
        super.setValues(values);
    }

    /**
     * Gets the raw contents of the object.
     *
     * @returns The contents.
     */
    @Override
    public byte[] getContents() {
        ByteCollection bytes = new ByteCollection();
        for (ASN1Any value : super.getValues()) {
            if (value != null) {
                // Null elements are skipped, so the encoded sequence can hold fewer elements than
                // the array.
                bytes.addRange(value.getBytes());
            }
        }
        return bytes.toArray();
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
        tag.setValue(16);
        length.setValue(0);
        // SEQUENCE is constructed, so its contents are nested encodings.
        constructed.setValue(true);
        extra.setValue(false);
    }

    /**
     * Parses the contents.
     *
     * @param contentBytes Content bytes.
     * @returns The ASN1Sequence object, or null if a value cannot be parsed.
     */
    public static ASN1Sequence parseContents(final byte[] contentBytes) {
        int pos = 0;
        ArrayList<ASN1Any> values = new ArrayList<ASN1Any>();
        // Each element consumes contentLength bytes; the loop ends only when the contents are used
        // up exactly.
        while (pos < ArrayExtensions.getLength(contentBytes)) {
            IntegerHolder contentLength = new IntegerHolder(0);
            ASN1Any value = ASN1Any.parseBytes(contentBytes, pos, contentLength);
            // Advance before the null check so pos always reflects what parseBytes consumed.
            pos += contentLength.getValue();
            if (value == null) {
                // One unparseable element invalidates the whole sequence.
                return null;
            }
            values.add(value);
        }
        return new ASN1Sequence(values.toArray(new ASN1Any[0]));
    }

}
