package fm.websync;

import fm.Serializable;
import fm.Serializer;

import java.util.LinkedHashMap;

/**
 * The extensions of a message or of an argument object: named values kept as JSON text, in the
 * order they were first set.
 */
public class Extensions extends Serializable {
	/**
	 * Insertion order is kept, and setting an existing name again keeps its first place.
	 */
	private LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

	/** Gets the number of extensions. */
	public int getCount() {
		return values.size();
	}

	/** Gets the names of the extensions. */
	public String[] getNames() {
		// Returns a new array each call, so changing it leaves the extensions unchanged.
		return values.keySet().toArray(new String[0]);
	}

	/** Gets the JSON value of the named extension, or null if it is not set. */
	public String getValueJson(String name) {
		return values.get(name);
	}

	/**
	 * Sets the JSON value of the named extension; null removes it. With validate, a value that is
	 * not valid JSON throws and changes nothing.
	 */
	public void setValueJson(String name, String valueJson, boolean validate) throws Exception {
		// The check runs before any change, so invalid JSON leaves the old value in place.
		if (validate && valueJson != null && !Serializer.isValidJson(valueJson)) {
			throw new Exception("The value is not valid JSON.");
		}
		if (valueJson == null) {
			values.remove(name);
		} else {
			values.put(name, valueJson);
		}
	}
}
