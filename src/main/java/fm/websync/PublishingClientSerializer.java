package fm.websync;

import fm.SerializeCallback;

import java.util.HashMap;

/** Puts the JSON of each field of a PublishingClient being written into the map. */
final class PublishingClientSerializer extends SerializeCallback<PublishingClient> {
	public void invoke(PublishingClient source, HashMap<String, String> jsonByName) {
		// Writes into the given map and returns nothing.
		BayeuxCodec.putPublishingClientFields(source, jsonByName);
	}
}
