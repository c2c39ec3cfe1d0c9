package fm.websync;

import fm.EmptyFunction;

/** Creates an empty Advice for the JSON reader. */
final class AdviceFactory extends EmptyFunction<Advice> {
	public Advice invoke() {
		// Holds no state; each call returns whatever BayeuxCodec.createAdvice gives.
		return BayeuxCodec.createAdvice();
	}
}
