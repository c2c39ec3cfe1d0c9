package fm;

/** A mutable long that lets a method hand a value back through an argument. */
public class LongHolder {
	private long value;

	public LongHolder (long value) {
		this.value = value;
	}

	public long getValue () {
		return value;
	}

	public void setValue (long value) {
		this.value = value;
	}
}
