package fm.icelink;

import java.util.Date;

/**
 * Conversion of dates to 64-bit NTP timestamps (RFC 5905), as sender reports carry them.
 */
public class NetworkTimeProtocol
{

	/**
	 * Seconds from the NTP epoch (1900-01-01) to the Unix epoch (1970-01-01).
	 */
	private static final long _unixEpochOffset = 2208988800L;

	/**
	 * Convert a date to an NTP timestamp: seconds since 1900 in the high 32 bits and the
	 * fraction of a second, in units of 2^-32 seconds, in the low 32 bits.
	 */
	public static long dateTimeToNTP(Date date)
	{
		long milliseconds = date.getTime();
		long seconds = Math.floorDiv(milliseconds, 1000L) + _unixEpochOffset;
		// floorMod keeps the milliseconds in 0..999 for dates before 1970. For example, 500 ms
		// gives 500·2^32/1000 = 0x80000000.
		long fraction = (Math.floorMod(milliseconds, 1000L) << 32) / 1000L;
		return (seconds << 32) | fraction;
	}

}
