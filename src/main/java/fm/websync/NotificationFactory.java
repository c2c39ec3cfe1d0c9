package fm.websync;

import fm.EmptyFunction;

/** Creates an empty Notification for the JSON reader. */
class NotificationFactory extends EmptyFunction<Notification> {
	public Notification invoke() {
		// Creation is left to the codec, and this class holds no state.
		return BayeuxCodec.createNotification();
	}
}
