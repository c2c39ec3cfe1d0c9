package fm.icelink;

import fm.ArrayExtensions;
import fm.BooleanHolder;
import fm.ByteCollection;
import fm.DoubleFunction;
import fm.IntegerHolder;
import fm.MathAssistant;

import java.util.ArrayList;

/**
 * ASN.1 SET OF (also tag 17): elements are ordered by their full encodings rather than by tag.
 */
class ASN1SetOf<TValue extends ASN1Any> extends ASN1ArrayOf<TValue> {
    /**
     * Initializes a new instance of the ASN1SetOf class.
     */
    public ASN1SetOf() {}

    /**
     * Initializes a new instance of the ASN1SetOf class.
     *
     * @param values Values.
     */
    public ASN1SetOf(TValue[] values) {
        super.setValues(values);
    }

    /**
     * Compares two byte arrays.
     *
     * @param bytes1 First set of bytes.
     * @param bytes2 Second set of bytes.
     * @returns The compare result.
     */
    final CompareResult compareByteArrays(byte[] bytes1, byte[] bytes2) {
        CompareResult bytes1IsGreaterThanValue2 = null;

        // A null array sorts before any other; two nulls yield Negative.
        if (bytes1 == null) {
            bytes1IsGreaterThanValue2 = CompareResult.Negative;
            return bytes1IsGreaterThanValue2;
        } else if (bytes2 == null) {
            bytes1IsGreaterThanValue2 = CompareResult.Positive;
            return bytes1IsGreaterThanValue2;
        } else {
            // Compare byte by byte up to the shorter length; bytes are compared as unsigned, so 0x80
            // sorts above 0x01.
            for (int a = 0; a < MathAssistant.min(ArrayExtensions.getLength(bytes1), ArrayExtensions.getLength(bytes2)); a++) {
                int value1 = bytes1[a] & 0xFF;
                int value2 = bytes2[a] & 0xFF;
                if (value1 < value2) {
                    bytes1IsGreaterThanValue2 = CompareResult.Negative;
                    return bytes1IsGreaterThanValue2;
                } else if (value1 > value2) {
                    bytes1IsGreaterThanValue2 = CompareResult.Positive;
                    return bytes1IsGreaterThanValue2;
                }
            }

            // When one array is a prefix of the other, the shorter sorts first, e.g. {1,2} before
            // {1,2,0}.
            bytes1IsGreaterThanValue2 =
                ArrayExtensions.getLength(bytes1) < ArrayExtensions.getLength(bytes2) ?
                    CompareResult.Negative :
                    ArrayExtensions.getLength(bytes1) > ArrayExtensions.getLength(bytes2) ?
                        CompareResult.Positive :
                        CompareResult.Equal;
            return bytes1IsGreaterThanValue2;
        }
    }

    /**
     * Gets the raw contents of the object.
     *
     * @returns The contents.
     */
    @Override
    public byte[] getContents() {
        // Order objects by byte order.
        ArrayList<byte[]> byteArrays = new ArrayList<byte[]>();
        for (TValue value : super.getValues()) {
            // Each element is encoded once up front so the sort compares finished byte arrays; a
            // null element here throws.
            byteArrays.add(value.getBytes());
        }
        Sort.quickSort(
            byteArrays,
            new DoubleFunction<byte[], byte[], CompareResult>() {
                /**
                 * Invokes the function.
                 *
                 * @param bytes1 First set of bytes.
                 * @param bytes2 Second set of bytes.
                 * @return The result, or null if the comparison fails.
                 */
                @Override
                public CompareResult invoke(byte[] bytes1, byte[] bytes2) {
                    CompareResult bytes1IsGreaterThanValue2 = null;
                    try {
                        // A thrown comparison leaves null as the result passed to the sort.
                        bytes1IsGreaterThanValue2 = compareByteArrays(bytes1, bytes2);
                    } catch (Exception ignored) {
                    }
                    return bytes1IsGreaterThanValue2;
                }
            }
        );

        // Get bytes.
        ByteCollection contentBytes = new ByteCollection();
        for (byte[] bytes : byteArrays) {
            // Encodings are concatenated in sorted order to form the SET OF contents.
            contentBytes.addRange(bytes);
        }

        return contentBytes.toArray();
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

}
