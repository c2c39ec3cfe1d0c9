package fm.websync;

import fm.DeserializeCallback;

/** Sets one field of an Advice being read from JSON; a field that fails to read is left as it was. */
final class AdviceFieldSetter extends DeserializeCallback<Advice> {
	public void invoke(Advice target, String name, String valueJson) {
		// Swallowing the exception lets reading go on with the remaining fields after one fails.
		try {
			BayeuxCodec.applyAdviceField(target, name, valueJson);
		} catch (Exception ignore) {
		}
	}
}
