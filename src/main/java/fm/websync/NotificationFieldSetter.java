package fm.websync;

import fm.DeserializeCallback;

/** Sets one field of an Notification being read from JSON; a field that fails to read is left as it was. */
class NotificationFieldSetter extends DeserializeCallback<Notification> {
	public void invoke(Notification target, String name, String valueJson) {
		// Any exception is swallowed, so a bad field never reaches the reader.
		try {
			BayeuxCodec.applyNotificationField(target, name, valueJson);
		} catch (Exception ignore) {
		}
	}
}
