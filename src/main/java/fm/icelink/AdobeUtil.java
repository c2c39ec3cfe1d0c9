package fm.icelink;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREObject;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Utility methods to convert between Java and Adobe.
 */
public class AdobeUtil {

    /**
     * Converts a FREObject to a String.
     *
     * @param o FREObject to convert.
     * @return String.
     */
    public static String toString (final FREObject o) {
        String toReturn = null;

        if (o == null) {
            toReturn = null;
        }
        else {
            toReturn = o.getAsString();
        }

        return toReturn;
    }

    /**
     * Converts a String to a FREObject.
     *
     * @param s String to convert.
     * @return FREObject.
     */
    public static FREObject fromString(final String s) {
        FREObject toReturn = null;

        if (s == null) {
            toReturn = null;
        }
        else {
            toReturn = FREObject.newObject(s);
        }

        return toReturn;
    }

    /**
     * Converts a FREArray to a String[].
     *
     * @param a Array to convert.
     * @return String[].
     */
    public static String[] toStrings(final FREArray a) {
        String[] toReturn = null;

        if (a == null) {
            toReturn = null;
        }
        else {
            // FRE lengths are long and are narrowed to int here.
            toReturn = new String[(int)a.getLength()];
            for (int i = 0; i < toReturn.length; i++) {
                toReturn[i] = AdobeUtil.toString(a.getObjectAt(i));
            }
        }

        return toReturn;
    }

    /**
     * Converts a String[] to a FREArray.
     *
     * @param a String[] to convert.
     * @return FREArray.
     */
    public static FREArray fromStrings(final String[] a) {
        FREArray toReturn = null;

        if (a == null) {
            toReturn = null;
        }
        else {
            toReturn = FREArray.newArray(a.length);
            for (int i = 0; i < a.length; i++) {
                toReturn.setObjectAt(i, AdobeUtil.fromString(a[i]));
            }
        }

        return toReturn;
    }

    /**
     * Converts a FREObject to a byte[].
     *
     * @param o FREObject to convert.
     * @return byte[].
     */
    public static byte[] toData(final FREObject o) {
        return toData(o, 0, -1);
    }

    /**
     * Converts a FREObject to a byte[].
     *
     * @param o      FREObject to convert.
     * @param offset An offset.
     * @param count  A count, or -1 for the whole length.
     * @return byte[].
     */
    public static byte[] toData(final FREObject o, final int offset, final int count) {
        byte[] toReturn = null;

        if (o == null) {
            toReturn = null;
        }
        else {
            FREByteArray frebyte = (FREByteArray)o;
            // The buffer is only valid between acquire and release, so the copy happens inside
            // that window.
            frebyte.acquire();
            ByteBuffer buffer = frebyte.getBytes();
            int actualCount = count;
            // A count of -1 means the full length, taken without subtracting offset, so a nonzero
            // offset with -1 reads past the end.
            if (actualCount == -1) {
                actualCount = (int)frebyte.getLength();
            }
            toReturn = new byte[actualCount];
            ((Buffer)buffer).position(offset);
            buffer.get(toReturn, 0, actualCount);
            frebyte.release();
        }

        return toReturn;
    }

    /**
     * Converts a byte[] to a FREObject.
     *
     * @param b byte[] to convert.
     * @return FREObject.
     */
    public static FREObject fromData(final byte[] b) {
        // A null array maps through to a null result.
        return fromData(b, 0, b == null ? 0 : b.length);
    }

    /**
     * Converts a byte[] to a FREObject.
     *
     * @param b      byte[] to convert.
     * @param offset An offset.
     * @param count  A count.
     * @return FREObject.
     */
    public static FREObject fromData(final byte[] b, final int offset, final int count) {
        FREObject toReturn = null;

        if (b == null) {
            toReturn = null;
        }
        else {
            FREByteArray f = FREByteArray.newByteArray();
            // The ActionScript length must be set before acquiring, so the backing buffer is large
            // enough for count bytes.
            f.setProperty("length", FREObject.newObject(count));
            f.acquire();
            f.getBytes().put(b, offset, count);
            f.release();
            toReturn = f;
        }

        return toReturn;
    }

    /**
     * Converts a FREArray to a byte[][].
     *
     * @param a Array to convert.
     * @return byte[][].
     */
    public static byte[][] toDatas(final FREArray a) {
        byte[][] toReturn = null;

        if (a == null) {
            toReturn = null;
        }
        else {
            final int count = (int)a.getLength();
            toReturn = new byte[count][];
            for (int i = 0; i < count; i++) {
                // Each element goes through toData, so every entry must be an FREByteArray or
                // null.
                toReturn[i] = AdobeUtil.toData(a.getObjectAt(i));
            }
        }

        return toReturn;
    }

    /**
     * Converts a byte[][] to a FREArray.
     *
     * @param b byte[][] to convert.
     * @return FREArray.
     */
    public static FREArray fromDatas(final byte[][] b) {
        FREArray toReturn = null;

        if (b == null) {
            toReturn = null;
        }
        else {
            toReturn = FREArray.newArray(b.length);
            for (int i = 0; i < b.length; i++) {
                // Null entries become null FREObjects in the resulting array.
                toReturn.setObjectAt(i, AdobeUtil.fromData(b[i]));
            }
        }

        return toReturn;
    }

}
