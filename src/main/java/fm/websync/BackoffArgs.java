package fm.websync;

/**
 * Arguments of a retry backoff callback: which retry this is (0 for the first) and the timeout
 * the previous one waited, in milliseconds.
 */
public class BackoffArgs {
	private int index;
	/**
	 * Both read 0 until set, and 0 is also the index of the first retry.
	 */
	private int lastTimeout;

	public int getIndex() {
		return index;
	}

	public int getLastTimeout() {
		return lastTimeout;
	}

	public void setIndex(int value) {
		index = value;
	}

	public void setLastTimeout(int value) {
		lastTimeout = value;
	}
}
