package fm.websync;

import fm.EmptyFunction;

/** Creates an empty PublishingClient for the JSON reader. */
final class PublishingClientFactory extends EmptyFunction<PublishingClient> {
	public PublishingClient invoke() {
		// Nothing is caught here, unlike RecordFactory. createPublishingClient throws no checked
		// exception.
		return BayeuxCodec.createPublishingClient();
	}
}
