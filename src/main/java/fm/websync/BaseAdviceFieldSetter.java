package fm.websync;

import fm.DeserializeCallback;

/** Sets one field of a BaseAdvice being read from JSON; a field that fails to read is left as it was. */
final class BaseAdviceFieldSetter extends DeserializeCallback<BaseAdvice> {
	public void invoke(BaseAdvice target, String name, String valueJson) {
		try {
			// Whatever the codec throws is dropped, so one bad field does not stop the rest being
			// read.
			BayeuxCodec.applyBaseAdviceField(target, name, valueJson);
		} catch (Exception ignore) {
		}
	}
}
