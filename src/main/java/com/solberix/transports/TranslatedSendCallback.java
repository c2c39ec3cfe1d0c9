/*
 * Completes a translation started by ReceivedMessageCallback, writing "translated (original)" into
 * its JSON on success and delivering that JSON to the router's handler on success or failure.
 */
package com.solberix.transports;

import com.solberix.interfaces.VolleyAjaxCallbacks;

class TranslatedSendCallback implements VolleyAjaxCallbacks {
	final ReceivedMessageCallback parent;

	TranslatedSendCallback(ReceivedMessageCallback parent) {
		this.parent = parent;
	}

	@Override
	public void successCallback(String translated) {
		try {
			parent.json.put("message", translated + " (" + parent.message + ")");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		parent.owner.messageHandler.handleMessage(parent.id, parent.json);
	}

	@Override
	public void failCallback(String text, boolean doRetry) {
		// On failure the JSON still carries the original, untranslated text.
		parent.owner.messageHandler.handleMessage(parent.id, parent.json);
	}
}
