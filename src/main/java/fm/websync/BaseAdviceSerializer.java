package fm.websync;

import fm.SerializeCallback;

import java.util.HashMap;

/** Puts the JSON of each field of a BaseAdvice being written into the map. */
final class BaseAdviceSerializer extends SerializeCallback<BaseAdvice> {
	public void invoke(BaseAdvice source, HashMap<String, String> jsonByName) {
		// The codec writes the fields, the same place that reads them back.
		BayeuxCodec.putBaseAdviceFields(source, jsonByName);
	}
}
