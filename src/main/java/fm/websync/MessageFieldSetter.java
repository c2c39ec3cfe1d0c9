package fm.websync;

import fm.DeserializeCallback;

/** Sets one field of a Message being read from JSON; a field that fails to read is left as it was. */
class MessageFieldSetter extends DeserializeCallback<Message> {
	public void invoke(Message target, String name, String valueJson) {
		// Any exception is swallowed, so a bad field never reaches the reader.
		try {
			BayeuxCodec.applyMessageField(target, name, valueJson);
		} catch (Exception ignore) {
		}
	}
}
