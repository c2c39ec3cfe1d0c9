package fm.icelink;

import java.util.Arrays;

/**
 * X.501 attribute type OIDs.
 */
class X501AttributeType
{
	/**
	 * The common name (2.5.4.3).
	 */
	public static long[] getCommonName ()
	{
		// A new array each call, so changing it affects no other caller.
		return new long[] { 2, 5, 4, 3 };
	}

	/**
	 * Whether the two OIDs are the same.
	 */
	public static boolean areEqual (long[] oid1, long[] oid2)
	{
		return Arrays.equals (oid1, oid2);
	}
}
