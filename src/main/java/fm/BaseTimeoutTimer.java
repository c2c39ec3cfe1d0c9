package fm;

/** A timer that runs a callback once after a timeout unless it is stopped first. */
public abstract class BaseTimeoutTimer {
	/**
	 * Declared to throw, so every caller has to handle a failed start.
	 */
	public abstract void start (int timeout) throws Exception;

	public abstract boolean stop ();
}
