package fm;

/** A boolean that may have no value. getValue() gives false when there is none. */
public class NullableBoolean {
	private boolean hasValue;
	private boolean value;

	public NullableBoolean () {
	}

	public NullableBoolean (boolean value) {
		this.value = value;
		this.hasValue = true;
	}

	public boolean getHasValue () {
		return hasValue;
	}

	/** The same as {@link #getHasValue()}. */
	public boolean hasValue () {
		return hasValue;
	}

	public boolean getValue () {
		return value;
	}
}
