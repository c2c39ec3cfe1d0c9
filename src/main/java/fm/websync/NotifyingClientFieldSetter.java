package fm.websync;

import fm.DeserializeCallback;

/** Sets one field of an NotifyingClient being read from JSON; a field that fails to read is left as it was. */
final class NotifyingClientFieldSetter extends DeserializeCallback<NotifyingClient> {
	public void invoke(NotifyingClient target, String name, String valueJson) {
		// Any exception is swallowed, so a bad field never reaches the reader at all.
		try {
			BayeuxCodec.applyNotifyingClientField(target, name, valueJson);
		} catch (Exception ignore) {
		}
	}
}
