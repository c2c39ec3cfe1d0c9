package fm.websync;

import fm.EmptyFunction;

/** Creates an empty Message for the JSON reader. */
class MessageFactory extends EmptyFunction<Message> {
	public Message invoke() {
		// Creation is left to the codec, and this class holds no state.
		return BayeuxCodec.createMessage();
	}
}
