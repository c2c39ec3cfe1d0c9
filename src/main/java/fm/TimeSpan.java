package fm;

/** A length of time counted in ticks of 100 nanoseconds. */
public class TimeSpan {
	private final long ticks;

	public TimeSpan (long ticks) {
		this.ticks = ticks;
	}

	public double getTotalMilliseconds () {
		// 10,000 ticks per millisecond: 25,000 ticks give 2.5.
		return ticks / 10000.0;
	}
}
