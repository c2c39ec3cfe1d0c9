package fm.websync;

import fm.EmptyFunction;

/** Creates an empty Subscription for the JSON reader. */
class SubscriptionFactory extends EmptyFunction<Subscription> {
	public Subscription invoke() {
		try {
			return BayeuxCodec.createSubscription();
		} catch (Exception ex) {
			// If creation fails, the reader gets null instead of an exception.
			return null;
		}
	}
}
