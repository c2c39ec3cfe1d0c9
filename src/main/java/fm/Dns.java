package fm;

/** Resolves host names to IP addresses. */
public class Dns {
	/** Returns at once; the callback gets the addresses and the state on another thread. */
	public static void resolve (String name, DoubleAction<String[], Object> callback, Object state) {
		new DnsRequest (name, callback, state).resolve ();
	}
}
