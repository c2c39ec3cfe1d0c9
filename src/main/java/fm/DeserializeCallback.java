package fm;

/** Sets one field of an object being read from JSON: the field's name and its raw JSON value. */
public abstract class DeserializeCallback<T> {
	public abstract void invoke (T target, String name, String valueJson);
}
