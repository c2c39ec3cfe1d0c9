package com.solberix.transports;

import org.json.JSONObject;

/**
 * An open chat screen, told of each message that reaches it in real time: the site's id of the
 * message and the message as it was published (its text translated when that was asked for).
 * It may be told on any thread.
 */
public interface MessageHandler {
	/**
	 * Implementations must move view changes onto the main thread themselves.
	 */
	void handleMessage(long id, JSONObject json);
}
