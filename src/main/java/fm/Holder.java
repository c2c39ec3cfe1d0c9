package fm;

/** A mutable box that lets a method hand a value back through an argument. */
public class Holder<T> {
	private T value;

	public Holder (T value) {
		this.value = value;
	}

	public T getValue () {
		return value;
	}

	public void setValue (T value) {
		this.value = value;
	}
}
