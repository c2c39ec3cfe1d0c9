/*
 * Encodes a BigInteger as a DER INTEGER. ASN1Any.getBytes wraps getContents in the tag and length,
 * and parseBytes calls parseContents for identifier 0x02.
 */
package fm.icelink;

import fm.BooleanHolder;
import fm.IntegerHolder;

import java.math.BigInteger;

/**
 * ASN.1 INTEGER (universal tag 2), in the fewest two's-complement octets.
 */
class ASN1Integer extends ASN1Any
{
	private BigInteger _value = BigInteger.ZERO;

	public ASN1Integer () {}

	public ASN1Integer (BigInteger value)
	{
		setValue (value);
	}

	@Override
	public byte[] getContents ()
	{
		// toByteArray gives big-endian two's complement with a leading 00 only when the sign bit
		// needs it: 127 gives 7F, 128 gives 00 80, and -1 gives FF.
		return getValue ().toByteArray ();
	}

	@Override
	public void getProperties (IntegerHolder tag, IntegerHolder length, BooleanHolder constructed, BooleanHolder extra)
	{
		tag.setValue (2);
		length.setValue (0);
		constructed.setValue (false);
		extra.setValue (false);
	}

	public BigInteger getValue ()
	{
		return _value;
	}

	public void setValue (BigInteger value)
	{
		_value = value;
	}

	/**
	 * Parses the contents; null if there are none.
	 */
	public static ASN1Integer parseContents (final byte[] contentBytes)
	{
		if (contentBytes == null || contentBytes.length == 0)
		{
			return null;
		}
		// The bytes are read as a signed big-endian number, so a single 0x80 parses as -128, not
		// 128.
		return new ASN1Integer (new BigInteger (contentBytes));
	}
}
