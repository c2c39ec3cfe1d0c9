/*
 * Parses the change-avatar reply, passed as a Message whose what is the HTTP status and whose obj
 * holds the response text. Only HTTP 200 is acted on. A JSON status of "1" fires the success
 * callback and stores the returned avatar link in the session. A JSON parse or lookup exception
 * fires the fail callback.
 */
package com.solberix.fragments;

import android.os.Handler;
import android.os.Message;

import com.solberix.interfaces.CometchatCallbacks;
import com.solberix.utils.Logger;
import com.solberix.utils.SessionData;

import org.json.JSONObject;

import java.net.HttpURLConnection;

class AvatarChangeHandler extends Handler {
	final SettingsFragment settingsFragment;
	final CometchatCallbacks cometchatCallbacks;

	AvatarChangeHandler(SettingsFragment settingsFragment,CometchatCallbacks cometchatCallbacks) {
		this.settingsFragment = settingsFragment;
		this.cometchatCallbacks = cometchatCallbacks;
	}

	@Override
	public void handleMessage(Message msg) {

		super.handleMessage(msg);
		String response = msg.obj.toString();
		Logger.error("Response of change avatar =" + response);
		switch (msg.what) {

		case HttpURLConnection.HTTP_OK:

			try {
				JSONObject obj = new JSONObject(response);
				// Any other status value leaves both callbacks uncalled.
				if (obj.getString("status").equals("1")) {
					cometchatCallbacks.successCallback();
					SessionData.getInstance().setAvatarLink(obj.getString("avatar"));
				}
			} catch (Exception e) {
				cometchatCallbacks.failCallback();
				e.printStackTrace();
			}
			break;
		}
	}
}
