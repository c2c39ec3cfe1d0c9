package fm.websync;

import fm.DeserializeCallback;

/** Sets one field of a Subscription being read from JSON; a field that fails to read is left as it was. */
class SubscriptionFieldSetter extends DeserializeCallback<Subscription> {
	public void invoke(Subscription target, String name, String valueJson) {
		try {
			// Errors are dropped, so one bad field does not stop the rest.
			BayeuxCodec.applySubscriptionField(target, name, valueJson);
		} catch (Exception ignore) {
		}
	}
}
