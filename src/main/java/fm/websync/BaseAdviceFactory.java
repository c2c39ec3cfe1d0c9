package fm.websync;

import fm.EmptyFunction;

/** Creates an empty BaseAdvice for the JSON reader. */
final class BaseAdviceFactory extends EmptyFunction<BaseAdvice> {
	/**
	 * The advice comes from the codec, which also reads and writes its fields.
	 */
	public BaseAdvice invoke() {
		return BayeuxCodec.createBaseAdvice();
	}
}
