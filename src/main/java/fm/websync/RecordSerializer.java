package fm.websync;

import fm.SerializeCallback;

import java.util.HashMap;

/** Puts the JSON of each field of a Record being written into the map. */
class RecordSerializer extends SerializeCallback<Record> {
	public void invoke(Record source, HashMap<String, String> jsonByName) {
		// Fills jsonByName in place and returns nothing.
		BayeuxCodec.putRecordFields(source, jsonByName);
	}
}
