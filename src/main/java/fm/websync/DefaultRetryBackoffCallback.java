package fm.websync;

/**
 * The retry backoff that connect arguments start with: it asks them for their doubling backoff.
 */
class DefaultRetryBackoffCallback extends RetryBackoffCallback {
	private ConnectArgs connectArgs;

	/** The owner is the arguments that hold this callback; the backoff comes from connectArgs. */
	DefaultRetryBackoffCallback(ConnectArgs owner, ConnectArgs connectArgs) {
		this.connectArgs = connectArgs;
	}

	/**
	 * Asks connectArgs again on every call, so nothing is cached between retries.
	 */
	public int invoke(BackoffArgs args) {
		return connectArgs.defaultRetryBackoff(args);
	}
}
