package fm.websync;

import fm.SerializeCallback;

import java.util.HashMap;

/** Puts the JSON value of each record of a map of records being written into the map. */
final class RecordMapSerializer extends SerializeCallback<HashMap<String, Record>> {
	public void invoke(HashMap<String, Record> source, HashMap<String, String> jsonByName) {
		// Fills jsonByName in place with the JSON of each record.
		BayeuxCodec.putRecordMapEntries(source, jsonByName);
	}
}
