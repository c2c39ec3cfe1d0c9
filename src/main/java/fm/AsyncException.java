package fm;

/** Raises an exception away from the caller, so a failing callback cannot break the code that invoked it. */
public class AsyncException {
	/**
	 * Logs the exception and rethrows it on a new thread, where it reaches that thread's uncaught
	 * exception handler.
	 */
	public static void asyncThrow (final Exception exception, final String context) {
		Log.error (StringExtensions.format ("Unhandled exception in {0}.", context), exception);
		Thread thread = new Thread (new Runnable () {
			public void run () {
				// Wrapped as unchecked so run can throw it; the cause keeps the original.
				throw new RuntimeException (context, exception);
			}
		});
		// Daemon, so this thread never keeps the process alive.
		thread.setDaemon (true);
		thread.start ();
	}
}
