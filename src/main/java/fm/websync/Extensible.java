package fm.websync;

import fm.ArrayExtensions;
import fm.Dynamic;

/**
 * Base class of messages and argument objects that carry extensions, with the helpers that the
 * argument classes use to keep their channels and records.
 */
public abstract class Extensible extends Dynamic {
	/**
	 * Starts empty, so the extension helpers work without a null check on a new object.
	 */
	private Extensions extensions = new Extensions();

	/** Gets the extensions. */
	public Extensions getExtensions() {
		return extensions;
	}

	/** Sets the extensions. */
	public void setExtensions(Extensions value) {
		// Stores the given object itself, not a copy; a null value makes the extension helpers
		// below throw.
		extensions = value;
	}

	/** Gets the JSON value of the named extension, or null if it is not set. */
	public String getExtensionValueJson(String name) {
		return extensions.getValueJson(name);
	}

	/** Sets the JSON value of the named extension, checking that it is valid JSON. */
	public void setExtensionValueJson(String name, String valueJson) throws Exception {
		setExtensionValueJson(name, valueJson, true);
	}

	/** Sets the JSON value of the named extension; null removes it. */
	public void setExtensionValueJson(String name, String valueJson, boolean validate) throws Exception {
		extensions.setValueJson(name, valueJson, validate);
	}

	/** Copies every extension of the source into this object's extensions. */
	public void copyExtensions(Extensible source) throws Exception {
		// Validation is skipped because values are copied exactly as the source stored them. Names
		// already present here are overwritten; names only present here stay.
		for (String name : source.getExtensions().getNames()) {
			setExtensionValueJson(name, source.getExtensionValueJson(name), false);
		}
	}

	/** The first of the values, or null if there are none. */
	private static <T> T first(T[] values) {
		// A null array, an empty array or a null first element all give null.
		return (values == null || ArrayExtensions.getLength(values) == 0) ? null : values[0];
	}

	/** Checks that there are values and that none is null. */
	private static <T> T[] checked(T[] values, String name) throws Exception {
		// An empty array passes. Only a null array or a null element throws, with messages such as
		// "channels cannot be null." for the name "channel".
		if (values == null) {
			throw new Exception(name + "s cannot be null.");
		}
		for (T value : values) {
			if (value == null) {
				throw new Exception(name + " cannot be null.");
			}
		}
		return values;
	}

	/** The first channel; the helpers below keep the channels, records and keys of argument classes. */
	public static String sharedGetChannel(String[] channels) {
		return first(channels);
	}

	public static String[] sharedGetChannels(String[] channels) {
		return channels;
	}

	public static String[] sharedSetChannel(String channel) throws Exception {
		// A null channel throws here because the one-element array holds a null.
		return sharedSetChannels(new String[] { channel });
	}

	public static String[] sharedSetChannels(String[] channels) throws Exception {
		return checked(channels, "channel");
	}

	public static Record sharedGetRecord(Record[] records) {
		return first(records);
	}

	public static Record[] sharedGetRecords(Record[] records) {
		return records;
	}

	public static Record[] sharedSetRecord(Record record) throws Exception {
		return sharedSetRecords(new Record[] { record });
	}

	public static Record[] sharedSetRecords(Record[] records) throws Exception {
		return checked(records, "record");
	}

	/** The key of the first record, or null if there are none. */
	public static String sharedGetKey(Record[] records) {
		Record record = sharedGetRecord(records);
		return record == null ? null : record.getKey();
	}

	/** The keys of the records, or null if there are none. */
	public static String[] sharedGetKeys(Record[] records) {
		if (records == null) {
			return null;
		}
		// An empty array gives an empty array of keys, not null.
		String[] keys = new String[ArrayExtensions.getLength(records)];
		for (int i = 0; i < keys.length; i++) {
			// A null record throws NullPointerException here; sharedSetRecords never lets one in.
			keys[i] = records[i].getKey();
		}
		return keys;
	}

	public static Record[] sharedSetKey(String key) throws Exception {
		return sharedSetKeys(new String[] { key });
	}

	/** A record without a value for each key. */
	public static Record[] sharedSetKeys(String[] keys) throws Exception {
		checked(keys, "key");
		Record[] records = new Record[ArrayExtensions.getLength(keys)];
		for (int i = 0; i < records.length; i++) {
			// The keys were checked above, so no record gets a null key.
			records[i] = new Record(keys[i]);
		}
		return records;
	}
}
