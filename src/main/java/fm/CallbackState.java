/*
 * Pairs a one-argument callback with the state object it is given, so execute can run them later
 * as one unit.
 */
package fm;

public class CallbackState {
	private SingleAction<Object> callback;
	private Object state;

	public CallbackState (SingleAction<Object> callback, Object state) {
		setCallback (callback);
		setState (state);
	}

	public void execute () {
		// With a null callback, execute does nothing.
		if (getCallback () != null) {
			getCallback ().invoke (getState ());
		}
	}

	public SingleAction<Object> getCallback () {
		return callback;
	}

	public Object getState () {
		return state;
	}

	public void setCallback (SingleAction<Object> value) {
		callback = value;
	}

	public void setState (Object value) {
		state = value;
	}
}
