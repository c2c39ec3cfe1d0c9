package com.solberix.transports;

import android.net.Uri;

import com.pubnub.api.Pubnub;
import com.pubnub.api.PubnubException;
import com.solberix.jsonphp.Config;
import com.solberix.jsonphp.JsonPhp;
import com.solberix.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The CometService (PubNub) subscription of an open chat, on the site's service with the site's
 * keys: what is published on the chat's channel goes through CometserviceCallback, which translates
 * it when asked, to processMessage, which hands it to the chat.
 */
class CometserviceChatroom {
	final ChatMessageRouter owner;
	private final Pubnub pubnub;

	CometserviceChatroom(ChatMessageRouter owner) {
		this.owner = owner;
		Config config = JsonPhp.getInstance().getConfig();
		// With no transport address, "" parses to no scheme and no authority, so TLS stays off and
		// the client keeps its own origin.
		Uri address = Uri.parse(ChatMessageRouter.url(""));
		pubnub = new Pubnub(config.getPublishKey(), config.getSubscribeKey(), "https".equals(address.getScheme()));
		pubnub.setCacheBusting(false);
		// the client names its server origin + "." + domain, as pubsub.pubnub.com; no address keeps its own
		String host = address.getEncodedAuthority();
		if (host != null) {
			// The authority keeps any port: "x.y.z:80" gives origin "x" and domain "y.z:80".
			pubnub.setOrigin(host.substring(0, host.indexOf('.')));
			pubnub.setDomain(host.substring(host.indexOf('.') + 1));
		}
	}

	void subscribe(String channel) {
		try {
			pubnub.subscribe(channel, new CometserviceCallback(this));
		} catch (PubnubException e) {
			Logger.error("SUBSCRIBE : ERROR on channel " + channel + " : " + e.getPubnubError());
		}
	}

	void publish(String channel, String json) {
		try {
			// Text that is not a JSON object is logged and not sent.
			pubnub.publish(channel, new JSONObject(json), new EmptyPubnubCallback());
		} catch (JSONException e) {
			Logger.error("Not published: " + json);
		}
	}

	void stop() {
		pubnub.unsubscribeAll();
		pubnub.shutdown();
	}

	void processMessage(JSONObject json) {
		try {
			// A message without a numeric "id" is logged and dropped.
			owner.messageHandler.handleMessage(json.getLong("id"), json);
		} catch (JSONException e) {
			Logger.error("Message not read: " + json);
		}
	}
}
