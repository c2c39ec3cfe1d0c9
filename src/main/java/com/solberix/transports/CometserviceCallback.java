/*
 * Pubnub subscription callback for a chatroom: connect, disconnect, reconnect and error events are
 * only logged, while each received message is parsed as JSON, given an id, optionally translated,
 * and passed to the chatroom's processMessage. Translation runs through TranslationCallback, which
 * completes the same hand-off once a result or failure comes back.
 */
package com.solberix.transports;

import android.text.TextUtils;

import com.solberix.helpers.PreferenceHelper;
import com.solberix.jsonphp.JsonPhp;
import com.solberix.utils.CommonUtils;
import com.solberix.utils.Logger;
import com.pubnub.api.Callback;
import com.pubnub.api.PubnubError;

import org.json.JSONObject;

class CometserviceCallback extends Callback {

	final CometserviceChatroom chatroom;

	CometserviceCallback(CometserviceChatroom chatroom) {
		this.chatroom = chatroom;
	}

	@Override
	public void connectCallback(String channel, Object message) {
		Logger.error("SUBSCRIBE : CONNECT on channel:" + message.toString());
	}

	@Override
	public void disconnectCallback(String channel, Object message) {
		Logger.error("SUBSCRIBE : DISCONNECT on channel:" + message.toString());
	}

	@Override
	public void reconnectCallback(String channel, Object message) {
		Logger.error("SUBSCRIBE : RECONNECT on channel:" + message.toString());
	}

	@Override
	public void successCallback(String channel, Object message) {
		try {
			if (message != null) {
				JSONObject json = new JSONObject(message.toString());

				// Falls back to the "sent" value as the id; if both keys are missing, getString
				// throws and the catch drops the message.
				if (!json.has("id"))
					json.put("id", json.getString("sent"));

				// A message whose text is empty is not delivered at all.
				if (!json.has("message") || !TextUtils.isEmpty(json.getString("message"))) {
					// Message translation if needed
					String text = json.getString("message");
					// Translation also needs a non-empty language choice stored in preferences.
					boolean allowTranslation = PreferenceHelper.get("SELECTED_LANGUAGE_ONO").length() != 0;
					// Text containing "CC^CONTROL_" is never translated, so it reaches
					// processMessage unchanged.
					if (!TextUtils.isEmpty(JsonPhp.getInstance().getRealtimeTranslation()) && JsonPhp.getInstance().getRealtimeTranslation().equals("1") && !TextUtils.isEmpty(JsonPhp.getInstance().getConfig().getRttKey()) && allowTranslation && !text.contains("CC^CONTROL_"))
						CommonUtils.translateMessage(text, new TranslationCallback(this, json, text));
					else
						chatroom.processMessage(json);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void errorCallback(String channel, PubnubError error) {
		Logger.error("SUBSCRIBE : ERROR on channel " + channel + " : " + error.toString());
	}
}
