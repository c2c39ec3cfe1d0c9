package fm;

/** A {@link Guid} that may have no value. getValue() gives null when there is none. */
public class NullableGuid {
	private boolean hasValue;
	private Guid value;

	public NullableGuid () {
	}

	public NullableGuid (Guid value) {
		this.value = value;
		this.hasValue = value != null;
	}

	public boolean getHasValue () {
		return hasValue;
	}

	public Guid getValue () {
		return value;
	}
}
