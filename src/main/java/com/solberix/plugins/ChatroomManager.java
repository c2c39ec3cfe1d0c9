package com.solberix.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.solberix.activities.ChatroomActivity;
import com.solberix.factories.URLFactory;
import com.solberix.helpers.PreferenceHelper;
import com.solberix.helpers.VolleyHelper;
import com.solberix.interfaces.CometchatCallbacks;
import com.solberix.interfaces.VolleyAjaxCallbacks;
import com.wespeek.chat.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Joins the signed-in user to chatrooms on the chat site and opens the joined room.
 */
public class ChatroomManager {
   /**
    * Asks the site to let the user into the room (with its password, "" for an open room); once in,
    * opens the room's screen and reports success. A refusal shows the site's reason.
    * {@code mode} tells how the join was asked for (1: from an invitation in a chat); the join is
    * the same.
    */
   public static void joinChatroom(final long id, final String name, String password, int mode,
         final Context context, final CometchatCallbacks callbacks) {
      VolleyHelper request = new VolleyHelper(context, URLFactory.getJoinChatroomURL(), new VolleyAjaxCallbacks() {
         @Override
         public void successCallback(String response) {
            try {
               JSONObject json = new JSONObject(response);
               // A refusal comes as {"failed": {"message": ...}}; optString gives "" when there is
               // no message.
               if (json.has("failed")) {
                  refuse(json.getJSONObject("failed").optString("message"));
                  return;
               }
               // Only a successful join opens the room's screen.
               Intent intent = new Intent(context, ChatroomActivity.class);
               intent.putExtra(ChatroomActivity.CHATROOM_ID, id);
               intent.putExtra(ChatroomActivity.CHATROOM_NAME, name);
               // Starting an activity from a context that is not an Activity needs NEW_TASK, or
               // Android throws.
               if (!(context instanceof Activity)) {
                  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               }
               context.startActivity(intent);
               callbacks.successCallback();
            }
            catch (JSONException e) {
               // An answer that is not JSON is handled like an unreachable site.
               failCallback(response, false);
            }
         }

         @Override
         public void failCallback(String response, boolean noInternet) {
            // Every failure shows the same text, whether or not the server answered.
            refuse(context.getString(R.string.site_unreachable));
         }

         private void refuse(String message) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            callbacks.failCallback();
         }
      });
      // Set here, so sendAjax()'s putIfAbsent keeps this value.
      request.addNameValuePair("basedata", PreferenceHelper.get("BASE_DATA"));
      request.addNameValuePair("id", String.valueOf(id));
      request.addNameValuePair("password", password);
      request.sendAjax();
   }
}
