package com.solberix.transports;

import android.text.TextUtils;

import com.solberix.helpers.PreferenceHelper;
import com.solberix.jsonphp.Config;
import com.solberix.jsonphp.JsonPhp;
import com.solberix.utils.CommonUtils;
import com.solberix.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The real-time transport of one open chat, as the site's settings choose it: fm.websync
 * (WebsyncChatroom or WebsyncOneOnOne) or CometService (CometserviceChatroom, which translates on its
 * own). Messages that fm.websync brings are translated here when the site and the user ask for it,
 * the chat's first one after the site's settings are loaded again, then handed to the chat.
 */
public class ChatMessageRouter {
	/**
	 * Compared exactly, case included, with the site's transport setting; any other value starts
	 * nothing.
	 */
	static final String WEBSYNC = "websync";
	static final String COMETSERVICE = "cometservice";

	final MessageHandler messageHandler;
	private final boolean chatroom;
	private String transport = "";
	private CometserviceChatroom cometservice;
	private boolean settingsLoaded;

	/**
	 * @param messageHandler the chat screen
	 * @param chatroom whether it is a room's (else a one-on-one chat's)
	 */
	public ChatMessageRouter(MessageHandler messageHandler, boolean chatroom) {
		this.messageHandler = messageHandler;
		this.chatroom = chatroom;
	}

	/** The address of the site's transport, or this one when the site names none. */
	public static String url(String fallback) {
		Config config = JsonPhp.getInstance().getConfig();
		return config == null || TextUtils.isEmpty(config.getTransportUrl()) ? fallback : config.getTransportUrl();
	}

	/**
	 * Starts the site's transport on the chat's channel (a room's, or the user's own).
	 * @return false when the site names none
	 */
	public boolean start(String channel) {
		Config config = JsonPhp.getInstance().getConfig();
		// A missing setting leaves "", so publish and stop do nothing until a later start
		// succeeds.
		transport = config == null || config.getTransport() == null ? "" : config.getTransport();
		// Cleared on each start, so every chat's first message reloads the site's settings.
		settingsLoaded = false;
		if (transport.equals(WEBSYNC) && chatroom) {
			// The fm.websync clients are shared; this rebinds the shared one, so only the most
			// recently started router receives.
			WebsyncChatroom.getInstance().router = this;
			WebsyncChatroom.getInstance().connect(channel);
		} else if (transport.equals(WEBSYNC)) {
			WebsyncOneOnOne.getInstance().router = this;
			WebsyncOneOnOne.getInstance().connect(channel);
		} else if (transport.equals(COMETSERVICE)) {
			cometservice = new CometserviceChatroom(this);
			cometservice.subscribe(channel);
		} else {
			return false;
		}
		return true;
	}

	/** Hands a message (a JSON object's text) to whoever listens on the channel. */
	public void publish(String channel, String json) {
		if (transport.equals(WEBSYNC) && chatroom) {
			WebsyncChatroom.getInstance().publish(channel, json);
		} else if (transport.equals(WEBSYNC)) {
			WebsyncOneOnOne.getInstance().publish(channel, json);
		} else if (cometservice != null) {
			cometservice.publish(channel, json);
		}
	}

	public void stop() {
		if (transport.equals(WEBSYNC) && chatroom) {
			WebsyncChatroom.getInstance().disconnect();
		} else if (transport.equals(WEBSYNC)) {
			WebsyncOneOnOne.getInstance().disconnect();
		} else if (cometservice != null) {
			cometservice.stop();
			cometservice = null;
		}
		// Cleared so that after stop, publish no longer reaches a shared fm.websync client.
		transport = "";
	}

	/** Reads a message that fm.websync brought, translates it when asked and hands it to the chat. */
	void route(String dataJson) {
		try {
			JSONObject json = new JSONObject(dataJson);
			// A message without a numeric "id" throws here and is logged and dropped.
			long id = json.getLong("id");
			String message = json.optString("message");
			// Translation needs the user's chosen language; an empty preference means none was
			// picked.
			boolean translate = PreferenceHelper.get("SELECTED_LANGUAGE_ONO").length() != 0;
			JsonPhp settings = JsonPhp.getInstance();
			if (!settingsLoaded) {
				// the site may have turned translation on or off since the sign-in
				settingsLoaded = true;
				PreferenceHelper.searchJsonPhp(new ReceivedMessageCallback(this, translate, message, json, id));
			} else if ("1".equals(settings.getRealtimeTranslation()) && !TextUtils.isEmpty(settings.getConfig().getRttKey()) && translate && !message.contains("CC^CONTROL_")) {
				CommonUtils.translateMessage(message, new PlainMessageCallback(this, json, message, id));
			} else {
				messageHandler.handleMessage(id, json);
			}
		} catch (JSONException e) {
			Logger.error("Message not read: " + dataJson);
		}
	}
}
