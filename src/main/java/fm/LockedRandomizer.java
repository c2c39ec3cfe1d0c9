package fm;

/** A {@link Randomizer} shared by all threads; each call holds a lock. */
public class LockedRandomizer {
	private static final Randomizer randomizer = new Randomizer ();

	public static synchronized int next (int maxValue) {
		return randomizer.next (maxValue);
	}

	public static synchronized int next (int minValue, int maxValue) {
		return randomizer.next (minValue, maxValue);
	}

	public static synchronized void nextBytes (byte[] buffer) {
		randomizer.nextBytes (buffer);
	}
}
