/*
 * Keeps the local one-on-one message store in step with the site's history and a real-time
 * channel. On each resume it fetches the history, saves entries not yet stored by remote id, and
 * starts the router on the user's channel; each pause stops the router. History, incoming messages
 * and typed messages are all saved first, and reload() redraws the list from storage, so storage
 * is what the list shows. A typed message is saved with remote id 0, then updated with the site's
 * id and published on the buddy's channel.
 */
package com.solberix.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;

import com.solberix.adapters.OneToOneMessageAdapter;
import com.solberix.factories.URLFactory;
import com.solberix.helpers.PreferenceHelper;
import com.solberix.helpers.VolleyHelper;
import com.solberix.interfaces.VolleyAjaxCallbacks;
import com.solberix.jsonphp.JsonPhp;
import com.solberix.models.OneOnOneMessage;
import com.solberix.plugins.VideoSharing;
import com.solberix.transports.ChatMessageRouter;
import com.solberix.transports.MessageHandler;
import com.solberix.utils.Logger;
import com.wespeek.chat.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The one-on-one chat with a buddy (extras BUDDY_ID, BUDDY_NAME): the stored messages, then the
 * site's history of the chat, which marks the buddy's messages read; typed messages are stored,
 * shown and sent. While the chat shows, messages to the user come in over the site's real-time
 * transport, on the user's channel ("/user/" and the id), and sent ones go out on the buddy's.
 */
public class SingleChatActivity extends Activity implements MessageHandler {
   /**
    * Taken from the BUDDY_ID extra; it is 0 when the extra is missing.
    */
   long buddyId;
   /**
    * Incoming messages reach this activity through its handleMessage.
    */
   final ChatMessageRouter router = new ChatMessageRouter(this, false);
   ListView messageList;
   EditText messageInput;
   OneToOneMessageAdapter messageAdapter;
   /**
    * Registered in onCreate and unregistered in onDestroy. It redraws the list from storage
    * whenever a VideoSharing DOWNLOAD_ENDED broadcast arrives.
    */
   private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
         reload();
      }
   };

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.buddyId = getIntent().getLongExtra("BUDDY_ID", 0);
      setTitle(getIntent().getStringExtra("BUDDY_NAME"));
      setContentView(R.layout.activity_single_chat);
      this.messageList = (ListView)findViewById(R.id.messageList);
      String wallpaper = PreferenceHelper.get("CHAT_WALLPAPER");
      // An empty preference means no wallpaper was picked. The stored value is a drawable name,
      // looked up with getIdentifier. An unknown name gives 0, and resource 0 removes the
      // background.
      if (!wallpaper.isEmpty()) {
         this.messageList.setBackgroundResource(getResources().getIdentifier(wallpaper, "drawable", getPackageName()));
      }
      this.messageInput = (EditText)findViewById(R.id.messageInput);
      this.messageAdapter = new OneToOneMessageAdapter(this, OneOnOneMessage.getAllMessages(this.buddyId));
      this.messageList.setAdapter(this.messageAdapter);
      findViewById(R.id.sendButton).setOnClickListener(view -> send());
      IntentFilter filter = new IntentFilter(VideoSharing.DOWNLOAD_ENDED);
      // On Android 13 and later the receiver is registered as not exported, so only broadcasts
      // sent from within the app reach it.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
         registerReceiver(this.downloadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
      } else {
         registerReceiver(this.downloadReceiver, filter);
      }
   }

   @Override
   protected void onResume() {
      super.onResume();
      // The history is fetched on every resume, so returning to the chat picks up messages sent
      // while it was in the background.
      VolleyHelper request = new VolleyHelper(this, URLFactory.getOneToOneHistoryURL(), new VolleyAjaxCallbacks() {
         @Override
         public void successCallback(String response) {
            try {
               JSONArray history = new JSONArray(response);
               for (int i = 0; i < history.length(); i++) {
                  JSONObject json = history.getJSONObject(i);
                  // Entries already stored under their remote id are skipped, so repeated resumes
                  // add no duplicates.
                  if (OneOnOneMessage.findByRemoteId(json.getLong("id")) == null) {
                     long from = json.getLong("from");
                     // The third argument is true when the sender is not the buddy, the same flag
                     // send() uses for the user's own messages. With buddyId 42, an entry from 42
                     // is stored as the buddy's and an entry from 7 as the user's own.
                     OneOnOneMessage.fromSite(json.getLong("id"), buddyId, from != buddyId, json.getString("message")).save();
                  }
               }
            }
            catch (JSONException e) {
               // Entries saved before the malformed one stay stored, and reload() still runs
               // below.
               failCallback(response, false);
            }
            reload();
         }

         @Override
         public void failCallback(String response, boolean noInternet) {
            Logger.error("Chat history not loaded: " + response);
         }
      });
      request.addNameValuePair("basedata", PreferenceHelper.get("BASE_DATA"));
      request.addNameValuePair("buddy", String.valueOf(this.buddyId));
      request.sendAjax();
      // Started on every resume and stopped on every pause, so the user's channel is listened to
      // only while the chat is on screen.
      this.router.start("/user/" + JsonPhp.getInstance().getUserId());
   }

   @Override
   protected void onPause() {
      this.router.stop();
      super.onPause();
   }

   /** Stores a message that came in (from this buddy or another) and shows this chat's. */
   @Override
   public void handleMessage(final long id, final JSONObject json) {
      // Messages may arrive off the UI thread, so storing them and redrawing the list happen on
      // it.
      runOnUiThread(() -> {
         try {
            if (OneOnOneMessage.findByRemoteId(id) == null) {
               // Stored under the sender taken from the json, so messages from other buddies are
               // kept as well. reload() shows only this buddy's.
               OneOnOneMessage.fromSite(id, json.getLong("from"), false, json.getString("message")).save();
            }
            reload();
         }
         catch (JSONException e) {
            Logger.error("Message not read: " + json);
         }
      });
   }

   @Override
   protected void onDestroy() {
      // Undoes the registration made in onCreate; release() lets the adapter's media player go.
      unregisterReceiver(this.downloadReceiver);
      this.messageAdapter.release();
      super.onDestroy();
   }

   /** Shows the stored messages, the last one in sight. */
   void reload() {
      this.messageAdapter.clear();
      this.messageAdapter.addAll(OneOnOneMessage.getAllMessages(this.buddyId));
      // Selecting the last index scrolls the list to the newest message.
      this.messageList.setSelection(this.messageAdapter.getCount() - 1);
   }

   /** Stores and shows the typed message, then sends it; the site's answer gives its id, and goes to the buddy. */
   void send() {
      String text = this.messageInput.getText().toString().trim();
      if (text.isEmpty()) {
         return;
      }
      this.messageInput.setText("");
      // Saved with remote id 0 and shown at once, before the site answers; the row stays even if
      // sending fails.
      final OneOnOneMessage message = OneOnOneMessage.fromSite(0, this.buddyId, true, text);
      message.save();
      reload();
      VolleyHelper request = new VolleyHelper(this, URLFactory.getSendOneToOneMessageURL(), new VolleyAjaxCallbacks() {
         @Override
         public void successCallback(String response) {
            try {
               // The site's reply is a JSON object whose id becomes the remote id, and the whole
               // reply is what is published to the buddy.
               message.remoteId = new JSONObject(response).getLong("id");
               message.save();
               router.publish("/user/" + buddyId, response);
            }
            catch (JSONException e) {
               failCallback(response, false);
            }
         }

         @Override
         public void failCallback(String response, boolean noInternet) {
            Logger.error("Message not sent: " + response);
         }
      });
      request.addNameValuePair("basedata", PreferenceHelper.get("BASE_DATA"));
      request.addNameValuePair("to", String.valueOf(this.buddyId));
      request.addNameValuePair("message", text);
      request.sendAjax();
   }
}
