/*
 * Bundles a host name with the callback and state that receive its result. resolve hands this
 * request to a DnsRequestResolver on a new ManagedThread and returns at once.
 */
package fm;

public class DnsRequest {
	String name;
	DoubleAction<String[], Object> callback;
	Object state;

	public DnsRequest (String name, DoubleAction<String[], Object> callback, Object state) {
		this.name = name;
		this.callback = callback;
		this.state = state;
	}

	public String getName () {
		return name;
	}

	public DoubleAction<String[], Object> getCallback () {
		return callback;
	}

	public Object getState () {
		return state;
	}

	public void resolve () {
		new ManagedThread (new DnsRequestResolver (this)).start ();
	}
}
