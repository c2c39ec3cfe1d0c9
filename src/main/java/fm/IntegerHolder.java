package fm;

/** A mutable int that lets a method hand a value back through an argument. */
public class IntegerHolder {
	private int value;

	public IntegerHolder (int value) {
		this.value = value;
	}

	public int getValue () {
		return value;
	}

	public void setValue (int value) {
		this.value = value;
	}
}
