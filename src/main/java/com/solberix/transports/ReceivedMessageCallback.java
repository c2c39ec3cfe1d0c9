/*
 * Callback for a CometchatCallbacks call: on success it decides whether the stored text is
 * translated before the JSON reaches the router's message handler, and on failure it delivers the
 * JSON as is. The translated path finishes in TranslatedSendCallback, which reads this object's
 * fields.
 */
package com.solberix.transports;

import android.text.TextUtils;

import com.solberix.interfaces.CometchatCallbacks;
import com.solberix.jsonphp.JsonPhp;
import com.solberix.utils.CommonUtils;

import org.json.JSONObject;

class ReceivedMessageCallback implements CometchatCallbacks {
	final ChatMessageRouter owner;
	final boolean translate;
	final String message;
	final JSONObject json;
	final long id;

	ReceivedMessageCallback(ChatMessageRouter owner, boolean translate, String message, JSONObject json, long id) {
		this.owner = owner;
		this.translate = translate;
		this.message = message;
		this.json = json;
		this.id = id;
	}

	@Override
	public void successCallback() {
		try {
			// Translation runs only when realtime translation is set to "1", a translation key is
			// configured, the caller asked for it and the text is not a control message.
			if (!TextUtils.isEmpty(JsonPhp.getInstance().getRealtimeTranslation()) && JsonPhp.getInstance().getRealtimeTranslation().equals("1") && !TextUtils.isEmpty(JsonPhp.getInstance().getConfig().getRttKey()) && translate && !message.contains("CC^CONTROL_")) {
				CommonUtils.translateMessage(message, new TranslatedSendCallback(this));
			}
			else {
				owner.messageHandler.handleMessage(id, json);
			}
		}
		catch (Exception e) {
			// Any error here still delivers the untranslated JSON, so the message reaches the
			// handler either way.
			e.printStackTrace();
			owner.messageHandler.handleMessage(id, json);
		}
	}

	@Override
	public void failCallback() {
		owner.messageHandler.handleMessage(id, json);
	}
}
