package fm.websync;

/** A {@link ConnectionType} that may have no value. getValue() gives null when there is none. */
public class NullableConnectionType {
	private boolean hasValue;
	private ConnectionType value;

	public NullableConnectionType() {
	}

	public NullableConnectionType(ConnectionType value) {
		this.value = value;
		// Passing null gives the same state as the empty constructor, with no value.
		this.hasValue = value != null;
	}

	public boolean getHasValue() {
		return hasValue;
	}

	public ConnectionType getValue() {
		return value;
	}
}
