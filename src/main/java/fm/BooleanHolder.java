package fm;

/** A mutable boolean that lets a method hand a value back through an argument. */
public class BooleanHolder {
	/**
	 * Starts at the value given to the constructor; the callee overwrites it with setValue.
	 */
	private boolean value;

	public BooleanHolder (boolean value) {
		this.value = value;
	}

	public boolean getValue () {
		return value;
	}

	public void setValue (boolean value) {
		this.value = value;
	}
}
