package com.solberix.plugins;

import android.content.Context;

import com.solberix.factories.URLFactory;
import com.solberix.helpers.PreferenceHelper;
import com.solberix.helpers.VolleyHelper;
import com.solberix.interfaces.CometchatCallbacks;
import com.solberix.interfaces.VolleyAjaxCallbacks;
import com.solberix.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Joins the signed-in user to chatrooms at the site.
 */
public class ChatroomManager {
   /**
    * Asks the site to let the user into the room with this password; the callbacks hear whether it
    * did. mode tells where the join comes from (1: an invitation).
    */
   public static void joinChatroom(long id, String name, String password, int mode, Context context,
         final CometchatCallbacks callbacks) {
      VolleyHelper request = new VolleyHelper(context, URLFactory.getJoinChatroomURL(), new VolleyAjaxCallbacks() {
         @Override
         public void successCallback(String response) {
            try {
               new JSONObject(response).getJSONObject("success");
               callbacks.successCallback();
            }
            catch (JSONException e) {
               failCallback(response, false);
            }
         }

         @Override
         public void failCallback(String response, boolean noInternet) {
            Logger.error("Chatroom not joined: " + response);
            callbacks.failCallback();
         }
      });
      request.addNameValuePair("basedata", PreferenceHelper.get("BASE_DATA"));
      request.addNameValuePair("id", String.valueOf(id));
      request.addNameValuePair("password", password);
      request.sendAjax();
   }
}
