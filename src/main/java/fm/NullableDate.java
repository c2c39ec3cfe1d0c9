package fm;

/** A date that may have no value. getValue() gives null when there is none. */
public class NullableDate {
	private boolean hasValue;
	private java.util.Date value;

	public NullableDate () {
	}

	public NullableDate (java.util.Date value) {
		this.value = value;
		this.hasValue = value != null;
	}

	public boolean getHasValue () {
		return hasValue;
	}

	public java.util.Date getValue () {
		return value;
	}
}
