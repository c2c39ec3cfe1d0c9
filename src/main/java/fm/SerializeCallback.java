package fm;

/** Puts the JSON of each field of an object being written into a map by field name. */
public abstract class SerializeCallback<T> {
	public abstract void invoke (T source, java.util.HashMap<String, String> jsonByName);
}
