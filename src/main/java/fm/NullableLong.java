package fm;

/** A long that may have no value. getValue() gives 0 when there is none. */
public class NullableLong {
	private boolean hasValue;
	private long value;

	public NullableLong () {
	}

	public NullableLong (long value) {
		this.value = value;
		this.hasValue = true;
	}

	public boolean getHasValue () {
		return hasValue;
	}

	public long getValue () {
		return value;
	}
}
