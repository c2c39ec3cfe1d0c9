package fm.websync;

import fm.DeserializeCallback;

import java.util.HashMap;

/** Puts one record of a map of records being read from JSON; an entry that fails to read is left out. */
final class RecordMapEntrySetter extends DeserializeCallback<HashMap<String, Record>> {
	public void invoke(HashMap<String, Record> target, String key, String valueJson) {
		try {
			// A record that fails to read is dropped. The other entries of the map stay.
			BayeuxCodec.applyRecordMapEntry(target, key, valueJson);
		} catch (Exception ignore) {
		}
	}
}
