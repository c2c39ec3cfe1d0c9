package fm.websync;

import fm.EmptyFunction;

/** Creates an empty NotifyingClient for the JSON reader. */
final class NotifyingClientFactory extends EmptyFunction<NotifyingClient> {
	public NotifyingClient invoke() {
		// Creation is left to the codec, and this class holds no state.
		return BayeuxCodec.createNotifyingClient();
	}
}
