/*
 * Blocks the calling thread for the given delay, then runs the action with state on that same
 * thread.
 */
package fm;

public class Deferrer {
	public static void defer (SingleAction<Object> action, int delay, Object state) {
		ManagedThread.sleep (delay);
		action.invoke (state);
	}
}
