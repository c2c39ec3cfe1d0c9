package fm.websync;

import fm.DeserializeCallback;

/** Sets one field of a Publication being read from JSON; a field that fails to read is left as it was. */
class PublicationFieldSetter extends DeserializeCallback<Publication> {
	public void invoke(Publication target, String name, String valueJson) {
		// Any exception is swallowed, so a bad field never reaches the reader.
		try {
			BayeuxCodec.applyPublicationField(target, name, valueJson);
		} catch (Exception ignore) {
		}
	}
}
