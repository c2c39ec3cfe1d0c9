package fm;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/** Date helpers working in UTC, with months counted from 1 and ticks of 100 ns since 0001-01-01. */
public class DateExtensions {
	/** Milliseconds from 0001-01-01 to 1970-01-01. */
	private static final long EPOCH_OFFSET_MILLIS = 62135596800000L;

	public static Date getUtcNow () {
		return new Date ();
	}

	public static long getTicks (Date date) {
		return (date.getTime () + EPOCH_OFFSET_MILLIS) * 10000L;
	}

	public static Date addSeconds (Date date, double seconds) {
		return new Date (date.getTime () + (long) (seconds * 1000));
	}

	public static Date createDate (int year, int month, int day, int hour, int minute, int second) {
		Calendar calendar = utcCalendar ();
		calendar.clear ();
		calendar.set (year, month - 1, day, hour, minute, second);
		return calendar.getTime ();
	}

	public static int getYear (Date date) {
		return field (date, Calendar.YEAR);
	}

	public static int getMonth (Date date) {
		return field (date, Calendar.MONTH) + 1;
	}

	public static int getDay (Date date) {
		return field (date, Calendar.DAY_OF_MONTH);
	}

	public static int getHour (Date date) {
		return field (date, Calendar.HOUR_OF_DAY);
	}

	public static int getMinute (Date date) {
		return field (date, Calendar.MINUTE);
	}

	public static int getSecond (Date date) {
		return field (date, Calendar.SECOND);
	}

	private static int field (Date date, int field) {
		Calendar calendar = utcCalendar ();
		calendar.setTime (date);
		return calendar.get (field);
	}

	private static Calendar utcCalendar () {
		GregorianCalendar calendar = new GregorianCalendar (TimeZone.getTimeZone ("UTC"));
		// Proleptic Gregorian, as .NET counts ticks, so dates before 1582 line up too.
		calendar.setGregorianChange (new Date (Long.MIN_VALUE));
		return calendar;
	}
}
