package fm.websync;

import fm.SerializeCallback;

import java.util.HashMap;

/** Puts the JSON of each field of an NotifyingClient being written into the map. */
final class NotifyingClientSerializer extends SerializeCallback<NotifyingClient> {
	public void invoke(NotifyingClient source, HashMap<String, String> jsonByName) {
		// The codec decides which fields go into the map and under which names.
		BayeuxCodec.putNotifyingClientFields(source, jsonByName);
	}
}
