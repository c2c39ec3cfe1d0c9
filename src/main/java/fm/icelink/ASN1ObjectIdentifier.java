/*
 * Converts an OID's arcs to and from DER content bytes. Each arc is written as base-128 groups,
 * and every group except the last has the high bit set. ASN1Any.parseBytes calls parseContents for
 * identifier 0x06.
 */
package fm.icelink;

import fm.BooleanHolder;
import fm.ByteCollection;
import fm.IntegerHolder;

import java.util.ArrayList;

/**
 * ASN.1 OBJECT IDENTIFIER (universal tag 6): the arcs, the first two joined, in base 128.
 */
class ASN1ObjectIdentifier extends ASN1Any
{
	private long[] _value = new long[0];

	public ASN1ObjectIdentifier () {}

	public ASN1ObjectIdentifier (long[] value)
	{
		setValue (value);
	}

	@Override
	public byte[] getContents ()
	{
		long[] arcs = getValue ();
		ByteCollection bytes = new ByteCollection ();
		// Starting at 1 folds the first two arcs into one value, so an OID with fewer than two
		// arcs gives empty contents.
		for (int i = 1; i < arcs.length; i++)
		{
			// Example: for 1.2.840 the loop writes 1*40+2 = 42 and then 840.
			long arc = (i == 1) ? arcs[0] * 40 + arcs[1] : arcs[i];
			int count = 1;
			// Counts the 7-bit groups. 840 needs two, written as 0x86 0x48.
			while ((arc >>> (7 * count)) != 0)
			{
				count++;
			}
			for (int j = count - 1; j >= 0; j--)
			{
				bytes.add ((byte) (((arc >>> (7 * j)) & 0x7F) | (j > 0 ? 0x80 : 0)));
			}
		}
		return bytes.toArray ();
	}

	@Override
	public void getProperties (IntegerHolder tag, IntegerHolder length, BooleanHolder constructed, BooleanHolder extra)
	{
		tag.setValue (6);
		length.setValue (0);
		constructed.setValue (false);
		extra.setValue (false);
	}

	public long[] getValue ()
	{
		return _value;
	}

	public void setValue (long[] value)
	{
		_value = value;
	}

	/**
	 * Parses the contents; null if they are empty or end inside an arc.
	 */
	public static ASN1ObjectIdentifier parseContents (final byte[] contentBytes)
	{
		// A final byte with its high bit set would leave the last arc unfinished, so it is
		// rejected.
		if (contentBytes == null || contentBytes.length == 0 || (contentBytes[contentBytes.length - 1] & 0x80) != 0)
		{
			return null;
		}
		ArrayList<Long> arcs = new ArrayList<Long> ();
		long arc = 0;
		for (byte b : contentBytes)
		{
			arc = (arc << 7) | (b & 0x7F);
			if ((b & 0x80) == 0)
			{
				if (arcs.isEmpty ())
				{
					// Splits the first value back into two arcs. Below 80 it is first*40+second
					// with first 0 or 1, and above that first is 2. For example, 42 gives 1.2 and
					// 100 gives 2.20.
					long first = Math.min (arc / 40, 2);
					arcs.add (first);
					arc -= first * 40;
				}
				arcs.add (arc);
				arc = 0;
			}
		}
		long[] value = new long[arcs.size ()];
		for (int i = 0; i < value.length; i++)
		{
			value[i] = arcs.get (i);
		}
		return new ASN1ObjectIdentifier (value);
	}
}
