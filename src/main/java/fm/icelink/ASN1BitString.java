package fm.icelink;

import fm.BooleanHolder;
import fm.IntegerHolder;

/**
 * ASN.1 BIT STRING (universal tag 3) of whole octets, as certificates carry keys and signatures.
 */
class ASN1BitString extends ASN1Any
{
	/**
	 * Holds whole octets only. The unused-bit count is never stored.
	 */
	private byte[] _value = new byte[0];

	public ASN1BitString () {}

	public ASN1BitString (byte[] value)
	{
		setValue (value);
	}

	@Override
	public byte[] getContents ()
	{
		// The leading octet counts the unused bits of the last octet: none.
		byte[] contents = new byte[getValue ().length + 1];
		System.arraycopy (getValue (), 0, contents, 1, getValue ().length);
		return contents;
	}

	@Override
	public void getProperties (IntegerHolder tag, IntegerHolder length, BooleanHolder constructed, BooleanHolder extra)
	{
		tag.setValue (3);
		length.setValue (0);
		constructed.setValue (false);
		extra.setValue (false);
	}

	public byte[] getValue ()
	{
		return _value;
	}

	public void setValue (byte[] value)
	{
		_value = value;
	}

	/**
	 * Parses the contents; null if they are empty or leave bits of the last octet unused.
	 */
	public static ASN1BitString parseContents (final byte[] contentBytes)
	{
		// Bit strings whose last octet has unused bits are refused, since the value keeps whole
		// octets only.
		if (contentBytes == null || contentBytes.length == 0 || contentBytes[0] != 0)
		{
			return null;
		}
		// Contents holding just the leading octet give an empty value.
		byte[] value = new byte[contentBytes.length - 1];
		System.arraycopy (contentBytes, 1, value, 0, value.length);
		return new ASN1BitString (value);
	}
}
