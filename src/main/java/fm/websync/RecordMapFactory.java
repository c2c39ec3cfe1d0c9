package fm.websync;

import fm.EmptyFunction;

import java.util.HashMap;

/** Creates an empty map of records, keyed by record key, for the JSON reader. */
final class RecordMapFactory extends EmptyFunction<HashMap<String, Record>> {
	public HashMap<String, Record> invoke() {
		// Keys are record keys, as in PublishingClient.getBoundRecords.
		return BayeuxCodec.createRecordMap();
	}
}
