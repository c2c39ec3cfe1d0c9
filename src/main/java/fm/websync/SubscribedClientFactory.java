package fm.websync;

import fm.EmptyFunction;

/** Creates an empty SubscribedClient for the JSON reader. */
class SubscribedClientFactory extends EmptyFunction<SubscribedClient> {
	public SubscribedClient invoke() {
		// Nothing is caught here. createSubscribedClient throws no checked exception.
		return BayeuxCodec.createSubscribedClient();
	}
}
