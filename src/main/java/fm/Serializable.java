package fm;

/** Base class of objects that are written to and read from JSON; it tracks whether the object changed since it was last written. */
public abstract class Serializable {
	private boolean isDirty;

	public boolean getIsDirty () {
		return isDirty;
	}

	public void setIsDirty (boolean value) {
		isDirty = value;
	}
}
