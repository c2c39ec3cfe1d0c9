package fm.websync;

import fm.SerializeCallback;

import java.util.HashMap;

/** Puts the JSON of each field of an Advice being written into the map. */
final class AdviceSerializer extends SerializeCallback<Advice> {
	public void invoke(Advice source, HashMap<String, String> jsonByName) {
		// Fills the caller's map in place; nothing is returned.
		BayeuxCodec.putAdviceFields(source, jsonByName);
	}
}
