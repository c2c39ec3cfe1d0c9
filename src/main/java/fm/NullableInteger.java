package fm;

/** An int that may have no value. getValue() gives 0 when there is none. */
public class NullableInteger {
	private boolean hasValue;
	private int value;

	public NullableInteger () {
	}

	public NullableInteger (int value) {
		this.value = value;
		this.hasValue = true;
	}

	public boolean getHasValue () {
		return hasValue;
	}

	public int getValue () {
		return value;
	}
}
