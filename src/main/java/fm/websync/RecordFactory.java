package fm.websync;

import fm.EmptyFunction;

/** Creates an empty Record for the JSON reader. */
class RecordFactory extends EmptyFunction<Record> {
	public Record invoke() {
		try {
			return BayeuxCodec.createRecord();
		} catch (Exception ex) {
			// If creation fails, the reader gets null instead of an exception.
			return null;
		}
	}
}
