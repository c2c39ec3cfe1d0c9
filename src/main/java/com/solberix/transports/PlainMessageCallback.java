/*
 * Finishes a translation for ChatMessageRouter: on success the message text becomes the
 * translation followed by the original in parentheses, and on success or failure the JSON goes to
 * the router's message handler under the stored id.
 */
package com.solberix.transports;

import com.solberix.interfaces.VolleyAjaxCallbacks;

import org.json.JSONObject;

class PlainMessageCallback implements VolleyAjaxCallbacks {
	final ChatMessageRouter owner;
	final JSONObject json;
	final String message;
	final long id;

	PlainMessageCallback(ChatMessageRouter owner, JSONObject json, String message, long id) {
		this.owner = owner;
		this.json = json;
		this.message = message;
		this.id = id;
	}

	@Override
	public void successCallback(String translated) {
		try {
			// For example, "Hola" translated from "Hello" is stored as "Hola (Hello)".
			json.put("message", translated + " (" + message + ")");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		owner.messageHandler.handleMessage(id, json);
	}

	@Override
	public void failCallback(String text, boolean doRetry) {
		owner.messageHandler.handleMessage(id, json);
	}
}
