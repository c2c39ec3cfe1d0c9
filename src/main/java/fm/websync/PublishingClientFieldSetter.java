package fm.websync;

import fm.DeserializeCallback;

/** Sets one field of a PublishingClient being read from JSON; a field that fails to read is left as it was. */
final class PublishingClientFieldSetter extends DeserializeCallback<PublishingClient> {
	public void invoke(PublishingClient target, String name, String valueJson) {
		// The exception is dropped so the remaining fields of the client can still be read.
		try {
			BayeuxCodec.applyPublishingClientField(target, name, valueJson);
		} catch (Exception ignore) {
		}
	}
}
