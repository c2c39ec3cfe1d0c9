package fm.websync;

import fm.EmptyFunction;

/** Creates an empty Publication for the JSON reader. */
class PublicationFactory extends EmptyFunction<Publication> {
	public Publication invoke() {
		// Creation is left to the codec, and this class holds no state.
		return BayeuxCodec.createPublication();
	}
}
