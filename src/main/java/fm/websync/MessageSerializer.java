package fm.websync;

import fm.SerializeCallback;

import java.util.HashMap;

/** Puts the JSON of each field of a Message being written into the map. */
class MessageSerializer extends SerializeCallback<Message> {
	public void invoke(Message source, HashMap<String, String> jsonByName) {
		// The codec decides which fields go into the map and their names.
		BayeuxCodec.putMessageFields(source, jsonByName);
	}
}
