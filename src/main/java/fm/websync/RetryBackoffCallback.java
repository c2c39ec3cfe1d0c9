package fm.websync;

/**
 * Gives the milliseconds to wait before a connect is retried.
 */
public abstract class RetryBackoffCallback {
	/**
	 * Called before a connect is retried. Returns the wait in milliseconds.
	 */
	public abstract int invoke(BackoffArgs args);
}
