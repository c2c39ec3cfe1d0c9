/*
 * Completes a translation started by CometserviceCallback: on success the message becomes
 * "translated (original)", and on success or failure the JSON goes to the chatroom's
 * processMessage.
 */
package com.solberix.transports;

import com.solberix.interfaces.VolleyAjaxCallbacks;

import org.json.JSONObject;

class TranslationCallback implements VolleyAjaxCallbacks {
	final CometserviceCallback owner;
	final JSONObject json;
	final String message;

	TranslationCallback(CometserviceCallback owner, JSONObject json, String message) {
		this.owner = owner;
		this.json = json;
		this.message = message;
	}

	@Override
	public void successCallback(String translated) {
		try {
			json.put("message", translated + " (" + message + ")");
		}
		catch (Exception e) {
			// If put fails, the JSON is still processed with its original text.
			e.printStackTrace();
		}
		owner.chatroom.processMessage(json);
	}

	@Override
	public void failCallback(String text, boolean doRetry) {
		owner.chatroom.processMessage(json);
	}
}
