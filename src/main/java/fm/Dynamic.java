package fm;

import java.util.HashMap;

/** An object that carries a set of named values attached by its users, besides its own fields. */
public abstract class Dynamic extends Serializable {
	private HashMap<String, Object> dynamicProperties = new HashMap<String, Object> ();
	private final Object dynamicLock = new Object ();

	/** Returns the map itself, so changes through it affect this object. */
	public HashMap<String, Object> getDynamicProperties () {
		synchronized (dynamicLock) {
			return dynamicProperties;
		}
	}

	/** Replaces all the values; null leaves none. */
	public void setDynamicProperties (HashMap<String, Object> value) {
		synchronized (dynamicLock) {
			dynamicProperties = (value == null) ? new HashMap<String, Object> () : value;
		}
	}

	/** Returns the value stored under the key, or null if there is none. */
	public Object getDynamicValue (String key) {
		synchronized (dynamicLock) {
			return dynamicProperties.get (key);
		}
	}

	public void setDynamicValue (String key, Object value) {
		synchronized (dynamicLock) {
			dynamicProperties.put (key, value);
		}
	}

	/** Removes the value stored under the key; returns false if there was none. */
	public boolean unsetDynamicValue (String key) {
		synchronized (dynamicLock) {
			return HashMapExtensions.remove (dynamicProperties, key);
		}
	}
}
