package fm.websync;

import fm.Serializable;
import fm.Serializer;
import fm.StringExtensions;

/**
 * A record bound to a client: a key, a JSON value and whether it is private. While validate is on
 * (the default), the setters refuse an empty key and a value that is not valid JSON.
 */
public class Record extends Serializable {
	private String key;
	private boolean isPrivate;
	/**
	 * True by default, so records built in code are checked. The JSON reader turns it off.
	 */
	private boolean validate = true;
	private String valueJson;

	/** Initializes a record with no value. */
	public Record(String key) throws Exception {
		this(key, null);
	}

	public Record(String key, String valueJson) throws Exception {
		this(key, valueJson, false);
	}

	public Record(String key, String valueJson, boolean isPrivate) throws Exception {
		// The key is set first, so an empty key throws before the value is checked.
		setKey(key);
		setValueJson(valueJson);
		setPrivate(isPrivate);
	}

	public String getKey() {
		return key;
	}

	/** Gets whether the record is hidden from other clients. */
	public boolean getPrivate() {
		return isPrivate;
	}

	public boolean getValidate() {
		return validate;
	}

	public String getValueJson() {
		return valueJson;
	}

	public void setKey(String value) throws Exception {
		// With validate off, a null or empty key is accepted, as for a record being read.
		if (validate && StringExtensions.isNullOrEmpty(value)) {
			throw new Exception("key cannot be null or empty.");
		}
		key = value;
	}

	/** Sets whether the record is hidden from other clients. */
	public void setPrivate(boolean value) {
		isPrivate = value;
	}

	/** Sets whether the setters check their values; the JSON reader turns it off while it fills a record. */
	public void setValidate(boolean value) {
		validate = value;
	}

	public void setValueJson(String value) throws Exception {
		// Null means no value and is always accepted.
		if (validate && value != null && !Serializer.isValidJson(value)) {
			throw new Exception("The value is not valid JSON.");
		}
		valueJson = value;
	}
}
