package fm.websync;

import fm.DeserializeCallback;

/** Sets one field of a SubscribedClient being read from JSON; a field that fails to read is left as it was. */
class SubscribedClientFieldSetter extends DeserializeCallback<SubscribedClient> {
	public void invoke(SubscribedClient target, String name, String valueJson) {
		try {
			// A failing field is skipped so the other fields of the client still load.
			BayeuxCodec.applySubscribedClientField(target, name, valueJson);
		} catch (Exception ignore) {
		}
	}
}
