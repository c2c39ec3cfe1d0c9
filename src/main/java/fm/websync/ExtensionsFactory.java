package fm.websync;

import fm.EmptyFunction;

/** Creates an empty Extensions for the JSON reader. */
final class ExtensionsFactory extends EmptyFunction<Extensions> {
	/**
	 * Creation is left to the codec, and this class holds no state.
	 */
	public Extensions invoke() {
		return BayeuxCodec.createExtensions();
	}
}
