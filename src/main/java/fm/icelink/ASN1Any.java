package fm.icelink;

import fm.BooleanHolder;
import fm.ByteCollection;
import fm.IntegerHolder;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Any ASN.1 value in its DER encoding (X.690): an identifier octet, a definite length and the
 * contents that each type gives.
 */
abstract class ASN1Any
{
	/**
	 * Gets the raw contents of the object.
	 */
	public abstract byte[] getContents ();

	/**
	 * Gets the properties of the object: its universal tag number, a length (0 takes the length
	 * of the contents), whether it is constructed, and whether the tag is context-specific.
	 */
	public abstract void getProperties (IntegerHolder tag, IntegerHolder length, BooleanHolder constructed, BooleanHolder extra);

	/**
	 * Gets the DER encoding of the object: identifier, length and contents.
	 */
	public byte[] getBytes ()
	{
		IntegerHolder tag = new IntegerHolder (0);
		IntegerHolder length = new IntegerHolder (0);
		BooleanHolder constructed = new BooleanHolder (false);
		BooleanHolder extra = new BooleanHolder (false);
		getProperties (tag, length, constructed, extra);
		byte[] contents = getContents ();
		if (contents == null)
		{
			contents = new byte[0];
		}
		// A nonzero length from getProperties overrides the length of the contents.
		int contentLength = (length.getValue () == 0) ? contents.length : length.getValue ();

		ByteCollection bytes = new ByteCollection ();
		// The low five bits hold the tag, so only tags up to 30 fit. SEQUENCE (16) with the
		// constructed bit gives 0x30.
		bytes.add ((byte) ((extra.getValue () ? 0x80 : 0x00) | (constructed.getValue () ? 0x20 : 0x00) | tag.getValue ()));
		if (contentLength < 0x80)
		{
			bytes.add ((byte) contentLength);
		}
		else
		{
			// Long form: a 300-byte content is written 0x82 0x01 0x2C, the count of length octets
			// followed by the length big-endian.
			int count = (contentLength > 0xFFFFFF) ? 4 : (contentLength > 0xFFFF) ? 3 : (contentLength > 0xFF) ? 2 : 1;
			bytes.add ((byte) (0x80 | count));
			for (int i = count - 1; i >= 0; i--)
			{
				bytes.add ((byte) (contentLength >>> (8 * i)));
			}
		}
		bytes.addRange (contents);
		return bytes.toArray ();
	}

	/**
	 * Parses one DER value at the offset. The bytes read are set even when the value's type is not
	 * known, in which case null is returned; a truncated value gives null with nothing read.
	 */
	public static ASN1Any parseBytes (byte[] bytes, int offset, IntegerHolder bytesRead)
	{
		bytesRead.setValue (0);
		// An identifier and one length octet are the least any value can have.
		if (bytes == null || offset + 2 > bytes.length)
		{
			return null;
		}
		int identifier = bytes[offset] & 0xFF;
		int pos = offset + 1;
		int length = bytes[pos++] & 0xFF;
		// Above 0x80 the low seven bits count the length octets. More than four won't fit an int.
		if (length > 0x80)
		{
			int count = length & 0x7F;
			if (count > 4 || pos + count > bytes.length)
			{
				return null;
			}
			length = 0;
			for (int i = 0; i < count; i++)
			{
				length = (length << 8) | (bytes[pos++] & 0xFF);
			}
		}
		else if (length == 0x80)
		{
			// Indefinite lengths are not DER.
			return null;
		}
		// Negative when four length octets overflow an int. Either way, the contents must lie
		// wholly inside the array.
		if (length < 0 || length > bytes.length - pos)
		{
			return null;
		}
		byte[] contents = new byte[length];
		System.arraycopy (bytes, pos, contents, 0, length);
		// Set before the type switch, so a caller can still skip a value of unknown type by its
		// size.
		bytesRead.setValue (pos + length - offset);

		// Only single-octet identifiers are matched. Context-specific and other tags give null.
		switch (identifier)
		{
			case 0x01: return ASN1Boolean.parseContents (contents);
			case 0x02: return ASN1Integer.parseContents (contents);
			case 0x03: return ASN1BitString.parseContents (contents);
			case 0x05: return ASN1Null.parseContents (contents);
			case 0x06: return ASN1ObjectIdentifier.parseContents (contents);
			case 0x0C: return ASN1Utf8String.parseContents (contents);
			case 0x17: return ASN1UtcTime.parseContents (contents);
			case 0x18: return ASN1GeneralizedTime.parseContents (contents);
			case 0x30: return ASN1Sequence.parseContents (contents);
			case 0x31: return ASN1Set.parseContents (contents);
			default: return null;
		}
	}

	/**
	 * Writes the UTC date as digits, each field zero-padded to its given width (a two-digit year
	 * keeps the last two digits).
	 */
	public static String serializeTimestamp (Date date, int yearLength, int monthLength, int dayLength, int hourLength, int minuteLength, int secondLength)
	{
		Calendar calendar = new GregorianCalendar (TimeZone.getTimeZone ("UTC"));
		calendar.setTime (date);
		int year = calendar.get (Calendar.YEAR);
		if (yearLength == 2)
		{
			year = year % 100;
		}
		// Calendar months count from 0, hence the +1. pad never shortens a value wider than its
		// field.
		return pad (year, yearLength) + pad (calendar.get (Calendar.MONTH) + 1, monthLength) + pad (calendar.get (Calendar.DAY_OF_MONTH), dayLength)
			+ pad (calendar.get (Calendar.HOUR_OF_DAY), hourLength) + pad (calendar.get (Calendar.MINUTE), minuteLength) + pad (calendar.get (Calendar.SECOND), secondLength);
	}

	private static String pad (int value, int length)
	{
		String s = Integer.toString (value);
		while (s.length () < length)
		{
			s = "0" + s;
		}
		return s;
	}

	/**
	 * Reads a UTCTime (YYMMDDHHMMSSZ, years 50-99 in the 1900s) or GeneralizedTime
	 * (YYYYMMDDHHMMSSZ) timestamp; null if it is neither.
	 */
	public static Date deserializeTimestamp (String timestamp)
	{
		// Only whole-second UTC forms are read: 13 characters for UTCTime, 15 for GeneralizedTime.
		if (timestamp == null || !(timestamp.length () == 13 || timestamp.length () == 15) || !timestamp.endsWith ("Z"))
		{
			return null;
		}
		try
		{
			// 13 - 11 gives 2 year digits and 15 - 11 gives 4. Five two-digit fields follow the
			// year.
			int yearLength = timestamp.length () - 11;
			int year = Integer.parseInt (timestamp.substring (0, yearLength));
			if (yearLength == 2)
			{
				// Two-digit years below 50 fall in the 2000s.
				year += (year >= 50) ? 1900 : 2000;
			}
			int[] fields = new int[5];
			for (int i = 0; i < 5; i++)
			{
				fields[i] = Integer.parseInt (timestamp.substring (yearLength + 2 * i, yearLength + 2 * i + 2));
			}
			Calendar calendar = new GregorianCalendar (TimeZone.getTimeZone ("UTC"));
			// Clears every field, milliseconds included, so equal strings give equal dates.
			calendar.clear ();
			// Months are 0-based in Calendar.
			calendar.set (year, fields[0] - 1, fields[1], fields[2], fields[3], fields[4]);
			return calendar.getTime ();
		}
		catch (NumberFormatException ex)
		{
			return null;
		}
	}
}
