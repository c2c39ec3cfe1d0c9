package fm.websync;

import fm.SerializeCallback;

import java.util.HashMap;

/** Puts the JSON of each field of a SubscribedClient being written into the map. */
class SubscribedClientSerializer extends SerializeCallback<SubscribedClient> {
	public void invoke(SubscribedClient source, HashMap<String, String> jsonByName) {
		// Fills jsonByName in place with the JSON of each field.
		BayeuxCodec.putSubscribedClientFields(source, jsonByName);
	}
}
