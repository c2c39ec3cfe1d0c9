package fm.icelink;

import fm.ArrayExtensions;
import fm.BooleanHolder;
import fm.ByteCollection;
import fm.DoubleFunction;
import fm.IntegerHolder;
import fm.Log;

import java.util.ArrayList;

/**
 * ASN.1 SET (universal tag 17): elements are emitted ordered by their tag numbers.
 */
class ASN1Set extends ASN1Array {
    /**
     * Initializes a new instance of the ASN1Set class.
     */
    public ASN1Set() {}

    /**
     * Initializes a new instance of the ASN1Set class.
     *
     * @param values Values.
     */
    public ASN1Set(ASN1Any[] values) {
        super.setValues(values);
    }

    /**
     * Gets the raw contents of the object.
     *
     * @returns The contents.
     */
    @Override
    public byte[] getContents() {
        // An empty set is refused; null is returned after the error is logged, so callers must
        // handle a null encoding.
        if (ArrayExtensions.getLength(super.getValues()) == 0) {
            Log.error("Set must contain at least one value.");
            return null;
        } else {
            // Sort.
            ArrayList<ASN1Any> sortedValues = new ArrayList<ASN1Any>();
            for (ASN1Any value : super.getValues()) {
                sortedValues.add(value);
            }
            // Sorting by tag gives the canonical element order, so the encoding does not depend on
            // insertion order.
            Sort.quickSort(
                sortedValues,
                new DoubleFunction<ASN1Any, ASN1Any, CompareResult>() {

                    /**
                     * Invokes the function.
                     *
                     * @param value1 First value.
                     * @param value2 Second value.
                     * @return The result, or null if the comparison fails.
                     */
                    @Override
                    public CompareResult invoke(ASN1Any value1, ASN1Any value2)
                        {
                        // If the comparison throws, null is handed to the sort in place of a
                        // result.
                        CompareResult value1IsGreaterThanValue2 = null;
                        try {
                            value1IsGreaterThanValue2 = sortValues(value1, value2);
                        } catch (Exception ignored) {
                        }
                        return value1IsGreaterThanValue2;
                    }

                }
            );

            // Get bytes.
            ByteCollection contentBytes = new ByteCollection();
            for (ASN1Any value : sortedValues) {
                // Null elements may sort first but contribute no bytes.
                if (value != null) {
                    contentBytes.addRange(value.getBytes());
                }
            }

            return contentBytes.toArray();
        }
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
        tag.setValue(17);
        length.setValue(0);
        constructed.setValue(true);
        extra.setValue(false);
    }

    /**
     * Gets the tag value for the given object.
     *
     * @param asn1Any The ASN1Any object.
     * @returns Tag value.
     */
    private static int getTag(ASN1Any asn1Any) {
        // Only the tag is used; the other holders exist because getProperties fills all four.
        IntegerHolder tag = new IntegerHolder(0);
        IntegerHolder length = new IntegerHolder(0);
        BooleanHolder constructed = new BooleanHolder(false);
        BooleanHolder extra = new BooleanHolder(false);
        asn1Any.getProperties(tag, length, constructed, extra);
        return tag.getValue();
    }

    /**
     * Parses the contents.
     *
     * @param contentBytes Content bytes.
     * @returns The ASN1Set object, or null if a value cannot be parsed.
     */
    public static ASN1Set parseContents(final byte[] contentBytes) {
        int pos = 0;
        ArrayList<ASN1Any> values = new ArrayList<ASN1Any>();
        while (pos < ArrayExtensions.getLength(contentBytes)) {
            IntegerHolder contentLength = new IntegerHolder(0);
            ASN1Any value = ASN1Any.parseBytes(contentBytes, pos, contentLength);
            // Advance past each element before checking it, as in ASN1Sequence.
            pos += contentLength.getValue();
            if (value == null) {
                return null;
            }
            values.add(value);
        }
        return new ASN1Set(values.toArray(new ASN1Any[0]));
    }

    /**
     * Sorts the ASN1Any objects.
     *
     * @param asn1Object1 The first object.
     * @param asn1Object2 The second object.
     * @returns The compare result.
     */
    static CompareResult sortValues(ASN1Any asn1Object1, ASN1Any asn1Object2) {
        CompareResult value1IsGreaterThanValue2 = null;
        // A null object sorts before everything; two nulls also yield Negative, not Equal.
        if (asn1Object1 == null) {
            value1IsGreaterThanValue2 = CompareResult.Negative;
        } else if (asn1Object2 == null) {
            value1IsGreaterThanValue2 = CompareResult.Positive;
        } else {
            int value1Tag = ASN1Set.getTag(asn1Object1);
            int value2Tag = ASN1Set.getTag(asn1Object2);
            // Elements with equal tags compare Equal, so their relative order is left to the sort.
            value1IsGreaterThanValue2 =
                value1Tag < value2Tag ?
                    CompareResult.Negative :
                    value1Tag > value2Tag ?
                        CompareResult.Positive :
                        CompareResult.Equal;
        }
        return value1IsGreaterThanValue2;
    }

}
