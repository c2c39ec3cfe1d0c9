package fm.websync;

import fm.DeserializeCallback;

/** Sets one field of an Extensions being read from JSON; a field that fails to read is left as it was. */
final class ExtensionsFieldSetter extends DeserializeCallback<Extensions> {
	public void invoke(Extensions target, String name, String valueJson) {
		// Any exception is swallowed, so a bad field never reaches the reader.
		try {
			BayeuxCodec.applyExtensionsField(target, name, valueJson);
		} catch (Exception ignore) {
		}
	}
}
