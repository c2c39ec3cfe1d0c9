package fm.websync;

/** A {@link Reconnect} that may have no value. getValue() gives null when there is none. */
public class NullableReconnect {
	private boolean hasValue;
	private Reconnect value;

	public NullableReconnect() {
	}

	public NullableReconnect(Reconnect value) {
		this.value = value;
		// Passing null gives the same state as the empty constructor: no value.
		this.hasValue = value != null;
	}

	public boolean getHasValue() {
		return hasValue;
	}

	public Reconnect getValue() {
		return value;
	}
}
