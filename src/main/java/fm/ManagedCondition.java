package fm;

/** A condition that threads wait on and wake each other through; callers may also synchronize on it around halt and pulse. */
public class ManagedCondition {
	/** Waits until another thread calls {@link #pulse}. */
	public synchronized void halt () {
		try {
			wait ();
		} catch (InterruptedException ex) {
			Thread.currentThread ().interrupt ();
		}
	}

	/** Waits until another thread calls {@link #pulse} or the time has passed; zero or less returns at once. */
	public synchronized void halt (int millisecondsTimeout) {
		if (millisecondsTimeout > 0) {
			try {
				wait (millisecondsTimeout);
			} catch (InterruptedException ex) {
				Thread.currentThread ().interrupt ();
			}
		}
	}

	/** Wakes one waiting thread. */
	public synchronized void pulse () {
		notify ();
	}
}
