/*
 * Runs chat screens once per transport listed in transports, using
 * ParameterizedRobolectricTestRunner. start writes the transport settings into ChatSite's config
 * and starts either a WebSyncServer or a PubnubServer. Bea is a client of the same library the app
 * uses. listen subscribes her to a channel and queues what she hears, say publishes as her, and
 * next waits for a queued message with a given text. open builds the started activity and keeps
 * its controller in chat so stop can take it down before the clients and servers. It can also wait
 * for the app's subscribe log line. Channels are /user/ plus a profile id for one-on-one chat, and
 * /chatroom/ plus a room id for rooms.
 */
package com.solberix.activities;

import static com.solberix.activities.UserSteps.await;
import static com.solberix.activities.UserSteps.freePort;
import static com.solberix.activities.UserSteps.routeDemoSiteTo;
import static com.solberix.activities.UserSteps.signInAsGuest;
import static com.solberix.activities.UserSteps.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import chatsite.ChatSite;

import com.pubnub.api.Callback;
import com.pubnub.api.Pubnub;
import com.wespeek.chat.R;

import fm.SingleAction;
import fm.websync.Client;
import fm.websync.ConnectArgs;
import fm.websync.PublishArgs;
import fm.websync.SubscribeArgs;
import fm.websync.SubscribeCompleteArgs;
import fm.websync.SubscribeReceiveArgs;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import pubnub.PubnubServer;
import translate.TranslateServer;
import websync.WebSyncServer;

/**
 * Open chats over the real-time transport that the site's settings name, fm.websync or
 * CometService (PubNub), with Bea, another user, on the transport's stand-in; Ann signs in as a guest.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class TransportsTest {
   @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
   public static List<Object[]> transports() {
      // Each name becomes part of the test name and is written into the site's transport setting.
      return List.of(new Object[] { "websync" }, new Object[] { "cometservice" });
   }

   private final String transport;
   private ChatSite site;
   /**
    * For each run, start sets exactly one of websync and pubnub, and the other stays null.
    */
   private WebSyncServer websync;
   private PubnubServer pubnub;
   private TranslateServer translator;
   /**
    * Bea's client for the transport in use. listen creates it, so it stays null in tests that
    * never call listen.
    */
   private Client websyncBea;
   private Pubnub pubnubBea;
   /**
    * The controller of the opened chat or room, kept so stop can take the activity down.
    */
   private ActivityController<? extends Activity> chat;

   public TransportsTest(String transport) {
      this.transport = transport;
   }

   @Before
   public void start() throws Exception {
      this.site = new ChatSite(0).start();
      this.site.profile("Bea");
      this.site.config.put("transport", this.transport);
      if (this.transport.equals("websync")) {
         this.websync = new WebSyncServer(0).start();
         this.site.config.put("transport_url", this.websync.getUrl());
      } else {
         this.pubnub = new PubnubServer(0).start();
         this.site.config.put("transport_url", this.pubnub.getUrl());
         // These keys match the ones listen gives Bea's PubNub client, so both ends share the same
         // channels.
         this.site.config.put("publish_key", "pub-key");
         this.site.config.put("subscribe_key", "sub-key");
      }
   }

   @After
   public void stop() {
      if (this.chat != null) {
         // The activity is taken down first, while the servers it may be connected to are still
         // running.
         this.chat.pause().stop().destroy();
      }
      if (this.websyncBea != null) {
         this.websyncBea.disconnect();
      }
      if (this.pubnubBea != null) {
         this.pubnubBea.shutdown();
      }
      // Exactly one server was started, so when websync is null, pubnub is the one to stop.
      if (this.websync != null) {
         this.websync.stop();
      } else {
         this.pubnub.stop();
      }
      if (this.translator != null) {
         this.translator.stop();
      }
      this.site.stop();
      routeDemoSiteTo(null);
   }

   @Test
   public void messagesArriveInTheOpenOneOnOneChatAndSentOnesReachTheBuddy() throws Exception {
      long bea = this.site.profile("Bea").id;
      // Bea listens before the chat opens, so Ann's reply can't slip past her.
      BlockingQueue<JSONObject> heard = listen("/user/" + bea);
      SingleChatActivity chat = openChatWithBea();
      long ann = this.site.profile("Ann").id;
      ChatSite.Message sent = this.site.send("Bea", "Ann", "hi Ann");
      // The message is stored on the site first, and the transport carries it with the site's id
      // and Bea's profile id.
      say("/user/" + ann, new JSONObject().put("id", sent.id).put("from", bea).put("message", "hi Ann"));
      await(() -> chat.messageAdapter.getCount() == 1);
      assertEquals("hi Ann", chat.messageAdapter.getItem(0).message);
      assertFalse(chat.messageAdapter.getItem(0).self);
      chat.messageInput.setText("hello Bea");
      chat.findViewById(R.id.sendButton).performClick();
      JSONObject reply = next(heard, "hello Bea");
      assertEquals(ann, reply.getLong("from"));
      // Ann's reply is the site's second message, after Bea's at index 0, and the transport copy
      // carries the same id.
      assertEquals(this.site.messages.get(1).id, reply.getLong("id"));
   }

   @Test
   public void messagesArriveInTheOpenRoomAndSentOnesReachItsMembers() throws Exception {
      ChatSite.Room lobby = this.site.createRoom("Lobby", "");
      BlockingQueue<JSONObject> heard = listen("/chatroom/" + lobby.id);
      ChatroomActivity room = openRoom();
      // not on the site, which has no way to hand it to the room
      say("/chatroom/" + lobby.id, new JSONObject().put("id", 1000).put("from", "Bea").put("message", "Anyone here?"));
      await(() -> room.messageAdapter.getCount() == 1);
      assertEquals("Anyone here?", room.messageAdapter.getItem(0).message);
      assertEquals("Bea", room.messageAdapter.getItem(0).from);
      room.messageInput.setText("Hi Bea");
      room.sendButton.performClick();
      JSONObject reply = next(heard, "Hi Bea");
      assertEquals("Ann", reply.getString("from"));
      assertEquals(1, reply.getLong("id"));
   }

   @Test
   public void receivedMessagesShowTheirTranslationButControlMessagesAreNeverTranslated() throws Exception {
      this.translator = new TranslateServer(0).start();
      this.site.config.put("realtime_translation", "1");
      this.site.config.put("rtt_key", "key");
      // The translator's address comes from the site's settings, and the app has to pick it up
      // from there.
      this.site.config.put("rtt_url", this.translator.getUrl());
      ChatSite.Room lobby = this.site.createRoom("Lobby", "");
      listen("/chatroom/" + lobby.id);
      CometChatActivity home = signInAsGuest(this.site, "Ann");
      home.findViewById(R.id.languageRow).performClick();
      // French
      shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
      ChatroomActivity room = openRoom(home);
      String[] texts = { "hello", "CC^CONTROL_PING", "bye" };
      for (int i = 0; i < texts.length; i++) {
         // Ids run 1 to 3, in the order of texts.
         say("/chatroom/" + lobby.id, new JSONObject().put("id", i + 1).put("from", "Bea").put("message", texts[i]));
      }
      await(() -> room.messageAdapter.getCount() == 3);
      // A translated message shows the translator's reply in the form "[fr] text (text)".
      assertEquals("[fr] hello (hello)", room.messageAdapter.getItem(0).message);
      assertEquals("CC^CONTROL_PING", room.messageAdapter.getItem(1).message);
      assertEquals("[fr] bye (bye)", room.messageAdapter.getItem(2).message);
      // Sorted because the requests may reach the translator in any order. The control message is
      // never sent to it.
      assertEquals(List.of("bye", "hello"), this.translator.asked.stream().sorted().toList());
   }

   @Test
   public void chatOpensAndOnlyLogsWhenTheTransportsServerIsDown() throws Exception {
      // a CometService site that names no address leaves the PubNub client on its own server, not reached here
      this.site.config.put("transport_url", this.transport.equals("websync") ? "http://127.0.0.1:" + freePort() + "/textchat.ashx" : "");
      this.site.send("Bea", "Ann", "hi Ann");
      // Nothing is awaited, since no subscribe line will be logged.
      SingleChatActivity chat = openChatWithBea(false);
      await(() -> chat.messageAdapter.getCount() == 1);
      // Either failure line counts: the websync connect failure or a PubNub subscribe error.
      await(() -> ShadowLog.getLogsForTag("WeSpeek").stream().anyMatch(log -> log.msg.equals("Connection to server failed")
            || log.msg.startsWith("SUBSCRIBE : ERROR")));
      assertFalse(chat.isFinishing());
      // The failure is only logged. No toast or dialog is shown and the chat stays open.
      assertEquals(0, ShadowToast.shownToastCount());
      assertNull(ShadowDialog.getLatestDialog());
   }

   private SingleChatActivity openChatWithBea() {
      return openChatWithBea(true);
   }

   /** Signs in, taps Bea in the contacts and waits until the chat listens (when the transport is up). */
   private SingleChatActivity openChatWithBea(boolean listening) {
      CometChatActivity home = signInAsGuest(this.site, "Ann");
      ListView buddies = (ListView)home.findViewById(R.id.buddyList);
      await(() -> buddies.getChildCount() > 0);
      // Bea is the only other profile, so the first row is her.
      buddies.performItemClick(buddies.getChildAt(0), 0, 0);
      return open(SingleChatActivity.class, listening);
   }

   private ChatroomActivity openRoom() {
      return openRoom(signInAsGuest(this.site, "Ann"));
   }

   private ChatroomActivity openRoom(CometChatActivity home) {
      home.findViewById(R.id.chatroomsTab).performClick();
      ListView rooms = (ListView)home.findViewById(R.id.chatroomList);
      await(() -> rooms.getChildCount() > 0);
      rooms.performItemClick(rooms.getChildAt(0), 0, 0);
      return open(ChatroomActivity.class, true);
   }

   private <T extends Activity> T open(Class<T> type, boolean listening) {
      // The activity is built from the Intent the home screen started, with its controller stored
      // first so stop can reach it even if the wait below fails.
      ActivityController<T> controller = Robolectric.buildActivity(type, started()).setup();
      this.chat = controller;
      if (listening) {
         // Either line means the app has subscribed: the first comes from websync and the second
         // from PubNub.
         await(() -> ShadowLog.getLogsForTag("WeSpeek").stream().anyMatch(log -> log.msg.startsWith("Subsribed to channel")
               || log.msg.startsWith("SUBSCRIBE : CONNECT")));
      }
      return controller.get();
   }

   /** What Bea hears on the channel from now on. */
   private BlockingQueue<JSONObject> listen(String channel) throws Exception {
      BlockingQueue<JSONObject> heard = new LinkedBlockingQueue<>();
      // Released when Bea's subscription completes. Until then, anything published on the channel
      // could be missed.
      CountDownLatch subscribed = new CountDownLatch(1);
      if (this.websync != null) {
         this.websyncBea = new Client(this.websync.getUrl()).connect(new ConnectArgs());
         SubscribeArgs args = new SubscribeArgs(channel);
         args.setOnReceive(new SingleAction<SubscribeReceiveArgs>() {
            @Override
            public void invoke(SubscribeReceiveArgs received) {
               try {
                  heard.add(new JSONObject(received.getDataJson()));
               }
               catch (JSONException e) {
                  // Anything Bea hears that isn't JSON fails the test.
                  throw new AssertionError(e);
               }
            }
         });
         args.setOnComplete(new SingleAction<SubscribeCompleteArgs>() {
            @Override
            public void invoke(SubscribeCompleteArgs complete) {
               subscribed.countDown();
            }
         });
         this.websyncBea.subscribe(args);
      } else {
         String host = this.pubnub.getUrl().substring("http://".length());
         this.pubnubBea = new Pubnub("pub-key", "sub-key", false);
         this.pubnubBea.setCacheBusting(false);
         this.pubnubBea.setOrigin(host.substring(0, host.indexOf('.')));
         this.pubnubBea.setDomain(host.substring(host.indexOf('.') + 1));
         this.pubnubBea.subscribe(channel, new Callback() {
            @Override
            public void connectCallback(String channel, Object message) {
               subscribed.countDown();
            }

            @Override
            public void successCallback(String channel, Object message) {
               heard.add((JSONObject)message);
            }
         });
      }
      // Waits at most 10 seconds for the subscription before failing.
      assertTrue("not subscribed", subscribed.await(10, TimeUnit.SECONDS));
      return heard;
   }

   private void say(String channel, JSONObject message) throws Exception {
      if (this.websync != null) {
         this.websyncBea.publish(new PublishArgs(channel, message.toString()));
      } else {
         // The empty callback ignores how the publish turns out.
         this.pubnubBea.publish(channel, message, new Callback() {});
      }
   }

   /** The message Bea hears with this text, once she does (she hears her own on CometService). */
   private static JSONObject next(BlockingQueue<JSONObject> heard, String text) {
      // The queue may also hold Bea's own messages, so it is searched by text rather than read
      // from its head.
      await(() -> heard.stream().anyMatch(message -> text.equals(message.optString("message"))));
      return heard.stream().filter(message -> text.equals(message.optString("message"))).findFirst().get();
   }
}
