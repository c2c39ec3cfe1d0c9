package fm.websync;

import fm.SerializeCallback;

import java.util.HashMap;

/** Puts the JSON of each field of a Subscription being written into the map. */
class SubscriptionSerializer extends SerializeCallback<Subscription> {
	public void invoke(Subscription source, HashMap<String, String> jsonByName) {
		// Writes into the given map rather than returning a new one.
		BayeuxCodec.putSubscriptionFields(source, jsonByName);
	}
}
