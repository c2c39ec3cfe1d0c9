package fm.websync;

import fm.DeserializeCallback;

/** Sets one field of a Record being read from JSON; a field that fails to read is left as it was. */
class RecordFieldSetter extends DeserializeCallback<Record> {
	public void invoke(Record target, String name, String valueJson) {
		try {
			// Errors are dropped so the rest of the record can still be read.
			BayeuxCodec.applyRecordField(target, name, valueJson);
		} catch (Exception ignore) {
		}
	}
}
