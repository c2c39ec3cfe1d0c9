/*
 * Shows one chatroom and keeps it current only while it is on screen. onCreate loads the stored
 * messages and wires the input, emoji and sticker panels, and members button. onResume registers
 * the receiver and starts the router on the room's channel: if the router starts, one refresh
 * catches up on history; if not, the refresh runnable polls. onPause undoes those three steps.
 * Messages that arrive and fetched messages that are new both end in announce(). Every site call
 * goes through post, which adds the session data and room id.
 */
package com.solberix.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.solberix.adapters.ChatroomMessageAdapter;
import com.solberix.adapters.ChatroomUsersListAdapter;
import com.solberix.emoji.custom.EmoticonHandler;
import com.solberix.emoji.mapping.EmojiHashmapUnicodeToDrawable;
import com.solberix.factories.URLFactory;
import com.solberix.helpers.KeyboardHelper;
import com.solberix.helpers.PreferenceHelper;
import com.solberix.helpers.VolleyHelper;
import com.solberix.interfaces.VolleyAjaxCallbacks;
import com.solberix.models.ChatroomMessage;
import com.solberix.pojos.ChatroomMembers;
import com.solberix.sticker.mapping.StickerHashmapPatternToDrawable;
import com.solberix.transports.ChatMessageRouter;
import com.solberix.transports.MessageHandler;
import com.solberix.utils.Logger;
import com.solberix.utils.SessionData;
import com.wespeek.chat.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.function.Consumer;

import org.json.JSONObject;

/**
 * A chatroom the user has joined: its messages, the field to write in with its emoji and sticker
 * panels, and its members. Messages are kept in storage. While the room shows, new messages come
 * in over the site's real-time transport, on the room's channel ("/chatroom/" and the id), and sent
 * ones go out on it; without one, its history is fetched from the site every few seconds. Messages
 * not stored yet are stored and announced with the NEW_MESSAGE broadcast, on which the list reloads
 * from storage.
 */
public class ChatroomActivity extends Activity implements MessageHandler {
   public static final String CHATROOM_ID = "CHATROOM_ID";
   public static final String CHATROOM_NAME = "CHATROOM_NAME";
   /** The broadcast that tells the open room of news of its messages. */
   public static final String ACTION_CHATROOM = "com.wespeek.chat.CHATROOM";
   /**
    * Delay between history polls, used only when the router fails to start.
    */
   static final long REFRESH_MILLIS = 3000;

   /**
    * Stays 0 when the intent carries no CHATROOM_ID.
    */
   long chatroomId;
   /**
    * A snapshot taken at creation; the adapter is given a copy of it.
    */
   List<ChatroomMessage> messages;
   ChatroomMessageAdapter messageAdapter;
   ListView messageList;
   EditText messageInput;
   View sendButton;
   View emptyInputButton;
   KeyboardHelper keyboardHelper;
   KeyboardHelper altKeyboardHelper;
   /**
    * Bound to the main looper, so the polling loop and the audio progress runnable both run on the
    * UI thread.
    */
   final Handler handler = new Handler(Looper.getMainLooper());
   /**
    * Shared with the audio listeners: AudioCompletionListener clears it and removes
    * audioProgressRunnable from the handler, and AudioProgressRunnable stops reposting once it is
    * false.
    */
   boolean audioPlaying;
   String audioPath;
   Runnable audioProgressRunnable;
   private ChatroomMessageReceiver receiver;
   /**
    * Started on channel() in onResume, stopped in onPause; send publishes the site's answers on
    * it.
    */
   final ChatMessageRouter router = new ChatMessageRouter(this, true);
   /**
    * Each run fetches and then schedules itself again. Only the removeCallbacks in onPause ends
    * the loop.
    */
   private final Runnable refresh = new Runnable() {
      @Override
      public void run() {
         refresh();
         handler.postDelayed(this, REFRESH_MILLIS);
      }
   };

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // String.valueOf turns a missing name into the text "null" instead of passing null on.
      setTitle(Html.fromHtml(String.valueOf(getIntent().getStringExtra(CHATROOM_NAME))));
      setContentView(R.layout.activity_chatroom);
      this.chatroomId = getIntent().getLongExtra(CHATROOM_ID, 0);
      this.messages = ChatroomMessage.getAllMessages(this.chatroomId);
      this.messageAdapter = new ChatroomMessageAdapter(this, new ArrayList<>(this.messages));
      this.messageList = (ListView)findViewById(R.id.messageList);
      String wallpaper = PreferenceHelper.get("CHAT_WALLPAPER");
      if (!wallpaper.isEmpty()) {
         // The saved wallpaper value is a drawable name looked up by identifier in this package.
         this.messageList.setBackgroundResource(getResources().getIdentifier(wallpaper, "drawable", getPackageName()));
      }
      this.messageList.setAdapter(this.messageAdapter);
      // Scrolls to the last message so the newest shows first.
      this.messageList.setSelection(this.messageAdapter.getCount() - 1);
      this.messageInput = (EditText)findViewById(R.id.messageInput);
      this.sendButton = findViewById(R.id.sendButton);
      this.emptyInputButton = findViewById(R.id.emptyInputButton);
      RelativeLayout panel = (RelativeLayout)findViewById(R.id.keyboardPanel);
      final EmoticonHandler emoticons = new EmoticonHandler(this.messageInput, this);
      // Copying into TreeMaps orders the codes by key. An emoji pick is inserted into the field,
      // whereas a sticker pick is sent at once as its code.
      this.keyboardHelper = new KeyboardHelper(this, new TreeMap<>(EmojiHashmapUnicodeToDrawable.emojiMap),
            (code, drawable) -> emoticons.insert(code, getResources().getDrawable(drawable)));
      this.altKeyboardHelper = new KeyboardHelper(this, new TreeMap<>(StickerHashmapPatternToDrawable.stickerMap),
            (code, drawable) -> send(code));
      findViewById(R.id.emojiButton).setOnClickListener(new ShowKeyboardClickListener(this, panel));
      this.emptyInputButton.setOnClickListener(new ShowKeyboardAltClickListener(this, panel));
      findViewById(R.id.membersButton).setOnClickListener(new ChatroomActionClickListener(this));
      // The field is cleared even when send ignores blank text.
      this.sendButton.setOnClickListener(view -> {
         send(this.messageInput.getText().toString());
         this.messageInput.setText("");
      });
      ChatroomInputWatcher watcher = new ChatroomInputWatcher(this);
      this.messageInput.addTextChangedListener(watcher);
      // the field starts empty
      watcher.onTextChanged("", 0, 0, 0);
      // Created here but registered only between onResume and onPause.
      this.receiver = new ChatroomMessageReceiver(this);
   }

   @Override
   protected void onResume() {
      super.onResume();
      IntentFilter filter = new IntentFilter(ACTION_CHATROOM);
      // From API 33, receivers registered in code must declare whether they are exported;
      // RECEIVER_NOT_EXPORTED keeps this one to broadcasts from this app.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
         registerReceiver(this.receiver, filter, RECEIVER_NOT_EXPORTED);
      } else {
         registerReceiver(this.receiver, filter);
      }
      // start reports whether the transport came up. If it did, a single refresh fills any gap; if
      // not, running the runnable fetches now and starts polling every REFRESH_MILLIS.
      if (this.router.start(channel())) {
         refresh();
      } else {
         this.refresh.run();
      }
   }

   @Override
   protected void onPause() {
      super.onPause();
      // Stops the polling, the router and the receiver started in onResume, so each resume starts
      // them once and a paused room neither polls nor receives.
      this.handler.removeCallbacks(this.refresh);
      this.router.stop();
      unregisterReceiver(this.receiver);
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      this.messageAdapter.release();
   }

   /** Shows who is in the room, as the site lists them. */
   void onActionClick() {
      post(URLFactory.getChatroomMembersURL(), null, response -> {
         // An answer that isn't a JSON array throws JsonParseException here; post catches it and
         // only logs it, so no dialog opens.
         ChatroomMembers[] members = new Gson().fromJson(response, ChatroomMembers[].class);
         ListView list = new ListView(this);
         list.setAdapter(new ChatroomUsersListAdapter(this, new ArrayList<>(Arrays.asList(members))));
         new AlertDialog.Builder(this).setTitle(R.string.members).setView(list).setPositiveButton(R.string.ok, null).show();
      });
   }

   /** Fetches the room's history; messages not stored yet are stored and announced. */
   void refresh() {
      post(URLFactory.getChatroomMessagesURL(), null, response -> {
         // Tracks whether this fetch stored anything, so each fetch announces at most once and not
         // at all when nothing is new.
         boolean added = false;
         for (ChatroomMessage message : new Gson().fromJson(response, ChatroomMessage[].class)) {
            // A message is new when no stored message of this room has its remoteId. For example,
            // if ids 5, 6 and 7 come back with 5 and 6 stored, only 7 is saved and one
            // announcement follows.
            if (ChatroomMessage.get(this.chatroomId, message.remoteId) == null) {
               message.chatroomId = this.chatroomId;
               message.save();
               added = true;
            }
         }
         if (added) {
            announce();
         }
      });
   }

   /** Stores a message that came in and announces it. */
   @Override
   public void handleMessage(final long id, final JSONObject json) {
      // Saving and announcing run on the UI thread, whatever thread delivers the call.
      runOnUiThread(() -> {
         ChatroomMessage message = new Gson().fromJson(json.toString(), ChatroomMessage.class);
         // The id given with the message overrides any in the JSON, so a later refresh finds it by
         // remoteId and does not store it twice.
         message.remoteId = id;
         message.chatroomId = this.chatroomId;
         message.save();
         announce();
      });
   }

   private void announce() {
      // The missed flag is set before the broadcast goes out.
      SessionData.getInstance().setChatroomBroadcastMissed(true);
      // setPackage confines the broadcast to this app's receivers.
      sendBroadcast(new Intent(ACTION_CHATROOM).setPackage(getPackageName()).putExtra("NEW_MESSAGE", true));
   }

   private String channel() {
      return "/chatroom/" + this.chatroomId;
   }

   /** Says this in the room; once the site has it, it goes to the room's channel and the history shows it. */
   void send(String text) {
      // Blank or whitespace-only text sends nothing and publishes nothing.
      if (!text.trim().isEmpty()) {
         post(URLFactory.getSendChatroomMessageURL(), text, response -> {
            // The site's answer, not the typed text, is published. The refresh then stores the
            // sent message from history whether or not the transport is up.
            this.router.publish(channel(), response);
            refresh();
         });
      }
   }

   /** One call about this room; the site's refusal shows, other failures are logged. */
   private void post(final String url, String message, final Consumer<String> answer) {
      VolleyHelper request = new VolleyHelper(this, url, new VolleyAjaxCallbacks() {
         @Override
         public void successCallback(String response) {
            try {
               JsonElement json = JsonParser.parseString(response);
               // A JSON object with "failed" is a refusal: its failed.message shows as a long
               // toast and answer is not called. Any other JSON, such as an array, goes to answer.
               if (json.isJsonObject() && json.getAsJsonObject().has("failed")) {
                  Toast.makeText(ChatroomActivity.this, json.getAsJsonObject().getAsJsonObject("failed")
                        .get("message").getAsString(), Toast.LENGTH_LONG).show();
               } else {
                  answer.accept(response);
               }
            }
            catch (JsonParseException | IllegalStateException e) {
               failCallback(response, false);
            }
         }

         @Override
         public void failCallback(String response, boolean noInternet) {
            Logger.error("Chatroom call failed: " + url + " " + response);
         }
      });
      // Every call carries the session data and the room id; "message" is added only by send, and
      // reads pass null.
      request.addNameValuePair("basedata", PreferenceHelper.get("BASE_DATA"));
      request.addNameValuePair("id", String.valueOf(this.chatroomId));
      if (message != null) {
         request.addNameValuePair("message", message);
      }
      request.sendAjax();
   }
}
