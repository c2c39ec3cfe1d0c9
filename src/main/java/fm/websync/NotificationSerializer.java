package fm.websync;

import fm.SerializeCallback;

import java.util.HashMap;

/** Puts the JSON of each field of an Notification being written into the map. */
class NotificationSerializer extends SerializeCallback<Notification> {
	public void invoke(Notification source, HashMap<String, String> jsonByName) {
		// The codec decides which fields go into the map and their names.
		BayeuxCodec.putNotificationFields(source, jsonByName);
	}
}
