/*
 * Drives the app's video chat screen end to end under Robolectric, with a second party, Bea,
 * taking part from the JVM through the icelink library. start() brings up a chat site and a
 * WebSync server, stores the WebSync URL in the site's transport_url setting, grants camera and
 * microphone permissions, registers a front camera and feeds the shadow microphone a tone. Each
 * test then may build a Peer for Bea, signs Ann in through UserSteps, taps a message link and
 * opens the VideoChatActivity it starts with start(). The checks wait on Bea's queues and
 * counters. Every screen opened with start() and every Peer built is recorded so that stop() can
 * close them before the servers stop.
 */
package com.solberix.activities;

import static com.solberix.activities.UserSteps.await;
import static com.solberix.activities.UserSteps.routeDemoSiteTo;
import static com.solberix.activities.UserSteps.signInAsGuest;
import static com.solberix.activities.UserSteps.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import chatsite.ChatSite;

import com.solberix.videochat.VideoChatActivity;
import com.wespeek.chat.R;

import fm.SingleAction;
import fm.SingleFunction;
import fm.icelink.Conference;
import fm.icelink.LinkDownArgs;
import fm.icelink.LinkUpArgs;
import fm.icelink.Stream;
import fm.icelink.webrtc.AudioBuffer;
import fm.icelink.webrtc.AudioRenderInitializeArgs;
import fm.icelink.webrtc.AudioRenderProvider;
import fm.icelink.webrtc.AudioStream;
import fm.icelink.webrtc.CreateAudioRenderProviderArgs;
import fm.icelink.webrtc.CreateVideoRenderProviderArgs;
import fm.icelink.webrtc.DirectAudioCaptureProvider;
import fm.icelink.webrtc.DirectVideoCaptureProvider;
import fm.icelink.webrtc.GetMediaArgs;
import fm.icelink.webrtc.GetMediaSuccessArgs;
import fm.icelink.webrtc.UserMedia;
import fm.icelink.webrtc.VideoBuffer;
import fm.icelink.webrtc.VideoPlane;
import fm.icelink.webrtc.VideoRenderInitializeArgs;
import fm.icelink.webrtc.VideoRenderProvider;
import fm.icelink.webrtc.VideoStream;
import fm.icelink.websync.ClientExtensions;
import fm.icelink.websync.JoinConferenceArgs;
import fm.icelink.websync.JoinConferenceSuccessArgs;
import fm.websync.Client;
import fm.websync.ConnectArgs;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import websync.WebSyncServer;

/**
 * Calls and broadcasts opened from the links of chat messages after a guest sign-in; the other side, Bea,
 * is a conference of the library's public API joined to the room through fm.icelink.websync on the
 * fm.websync stand-in that the site's settings name.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoChatTest {
   /**
    * Started before any sign-in, because signInAsGuest routes the app's HTTP traffic to this
    * site's URL.
    */
   private ChatSite site;
   private WebSyncServer websync;
   /**
    * Each Peer adds itself at the end of its constructor, so stop() disconnects even peers a test
    * only keeps in a local variable.
    */
   private final List<Peer> peers = new ArrayList<>();
   /**
    * Controllers of every VideoChatActivity opened through start(), kept so stop() can drive each
    * one through pause, stop and destroy.
    */
   private final List<ActivityController<VideoChatActivity>> screens = new ArrayList<>();
   /**
    * Set by the tests that need Bea in the room; linkUp() reads it, so it must be assigned before
    * linkUp() is called.
    */
   private Peer bea;

   @Before
   public void start() throws Exception {
      this.site = new ChatSite(0).start();
      // Registers Bea on the site; openChatWithBea waits for the buddy list to show at least one
      // entry.
      this.site.profile("Bea");
      this.websync = new WebSyncServer(0).start();
      // The app and every Peer meet on the same WebSync server: the app reads this setting from
      // the site, and Peer connects to websync.getUrl() directly.
      this.site.config.put("transport_url", this.websync.getUrl());
      // Granted for every test; withoutTheMicrophoneTheCallSaysItCannotStartAndCloses denies
      // RECORD_AUDIO again afterwards to override this.
      shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
      Camera.CameraInfo front = new Camera.CameraInfo();
      front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
      // Registers a single front-facing camera at index 0; stop() clears it so the next test
      // starts without it.
      ShadowCamera.addCameraInfo(0, front);
      // the microphone hears a 1 kHz tone, 48 kHz stereo, in real time
      ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
         // Counts stereo frames across calls, so the sine keeps its phase from one read to the
         // next.
         long sample;

         public int readInByteArray(byte[] data, int offset, int length, boolean blocking) {
            // Fills the buffer four bytes at a time, one 16-bit little-endian sample for each of
            // two channels; if length is not a multiple of four, the trailing one to three bytes
            // are left as they were but still counted in the returned length.
            for (int i = 0; i + 3 < length; i += 4, sample++) {
               // At 48000 frames per second a 1 kHz sine repeats every 48 frames; its amplitude of
               // 10000 is what the test's loudest() > 8000 check looks for.
               short value = (short)(10000 * Math.sin(2 * Math.PI * 1000 * sample / 48000));
               // The low byte goes into both channels' first byte, so left and right carry the
               // same sample.
               data[offset + i] = data[offset + i + 2] = (byte)value;
               data[offset + i + 1] = data[offset + i + 3] = (byte)(value >> 8);
            }
            try {
               // Paces reads to real time: 48000 frames of 4 bytes make 192000 bytes per second,
               // 192 per millisecond, so a 3840-byte read sleeps 20 ms.
               Thread.sleep(length / 192);
            }
            catch (InterruptedException e) {
            }
            return length;
         }
      });
   }

   @After
   public void stop() throws Exception {
      // Screens are closed first so the app leaves its conferences while the WebSync server is
      // still up.
      for (ActivityController<VideoChatActivity> screen : this.screens) {
         screen.pause().stop().destroy();
      }
      for (Peer peer : this.peers) {
         // Each peer drops its links before its client disconnects; the servers are only stopped
         // after this.
         peer.conference.unlinkAll();
         peer.client.disconnect();
      }
      ShadowAudioRecord.clearSource();
      ShadowCamera.clearCameraInfo();
      this.websync.stop();
      this.site.stop();
      // Clears the proxy properties that signInAsGuest set, so a later test does not reach a
      // stopped site.
      routeDemoSiteTo(null);
   }

   @Test
   public void callLinkInARoomShowsTheLocalViewAndTheMicrophoneReachesThePeer() throws Exception {
      this.bea = new Peer("call1", false);
      // The app shows the control message as the link text given here; tapRoomLink fails if the
      // text differs.
      VideoChatActivity call = tapRoomLink("CC^CONTROL_AVCHAT^call1", "Join my audio/video chat");
      // the local view shows (Bea's, when the link is already up, may stand before it)
      boolean local = false;
      // Scans every child, because when the link is already up Bea's remote view may be added
      // ahead of the local TextureView.
      for (int i = 0; i < videos(call).getChildCount(); i++) {
         local |= videos(call).getChildAt(i) instanceof TextureView;
      }
      assertTrue(local);
      linkUp();
      // Bea's rendered audio must peak above 8000, below the tone's amplitude of 10000, so some
      // loss along the path still passes.
      await(() -> this.bea.loudest() > 8000);
   }

   @Test
   public void endingTheCallLeavesTheRoomAndThePeerSeesTheLinkGoDown() throws Exception {
      this.bea = new Peer("call2", false);
      VideoChatActivity call = tapRoomLink("CC^CONTROL_AVCHAT^call2", "Join my audio/video chat");
      linkUp();
      // Ending the call must finish the screen at once, checked right after the click, while Bea
      // learns of it later through the conference.
      call.findViewById(R.id.endCallButton).performClick();
      assertTrue(call.isFinishing());
      // linkUp() already took the LinkUpArgs from the queue, so the next event must be the link
      // going down.
      await(() -> this.bea.links.peek() instanceof LinkDownArgs);
      assertEquals(0, this.bea.conference.getPeerIds().length);
      // who joins now finds Bea alone in the room
      Peer cal = new Peer("call2", false);
      await(() -> cal.joined.peek() != null);
      // The join result lists one user, Bea, showing the app's side has left the room.
      assertEquals(1, cal.joined.poll().getUsers().length);
   }

   @Test
   public void viewerOfABroadcastShowsTheBroadcastersVideoAndSendsNone() throws Exception {
      // Bea joins as a broadcaster, so her video stream passes frames through without encoding.
      this.bea = new Peer("show", true);
      // A direct message from Bea to Ann rather than a room message, so the link is reached
      // through openChatWithBea.
      this.site.send("Bea", "Ann", "CC^CONTROL_AVBROADCAST^show");
      SingleChatActivity chat = openChatWithBea();
      TextView link = (TextView)chat.messageList.getChildAt(0).findViewById(R.id.textViewMessage);
      VideoChatActivity viewer = open(link, "Watch my audio/video broadcast");
      linkUp();
      // a frame of the broadcaster's camera, as JPEG: Robolectric's YuvImage encodes none
      BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
      ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
      ImageIO.write(image, "jpg", jpeg);
      // One plane holding the whole JPEG; the broadcaster bypasses encoding, so these bytes reach
      // the viewer as they are.
      VideoBuffer frame = new VideoBuffer(64, 48, new VideoPlane(jpeg.toByteArray()));
      // The frame is sent again on each poll, so a frame sent before the viewer's renderer exists
      // does not leave the wait stuck; the wait ends once exactly one ImageView holds a drawable.
      await(() -> {
         this.bea.camera.sendFrame(frame);
         return videos(viewer).getChildCount() == 1 && ((ImageView)videos(viewer).getChildAt(0)).getDrawable() != null;
      });
      // the broadcaster's video alone, none of the viewer's own
      assertEquals(64, ((BitmapDrawable)((ImageView)videos(viewer).getChildAt(0)).getDrawable()).getBitmap().getWidth());
      // Bea rendered no audio and no video frames, so the viewer sent nothing of its own.
      assertEquals(0, this.bea.heard.size());
      assertEquals(0, this.bea.frames.get());
   }

   @Test
   public void broadcastLinkInARoomOpensTheScreenAsAViewer() {
      // No Peer is built here, so nobody is broadcasting in the room.
      VideoChatActivity viewer = tapRoomLink("CC^CONTROL_AVBROADCAST^show", "Watch my audio/video broadcast");
      assertTrue(viewer.getIntent().getBooleanExtra("CHATROOMMODE", false));
      assertFalse(viewer.isFinishing());
      // With no broadcaster the screen stays open and shows no video at all.
      assertEquals(0, videos(viewer).getChildCount());
   }

   @Test
   public void neitherAudioNorVideoAskedForSaysSoAndCloses() {
      // The intent carries a room name but neither an AUDIO nor a VIDEO extra.
      VideoChatActivity call = start(new Intent().putExtra("ROOM_NAME", "r"));
      assertEquals("Neither audio nor video was asked for.", ShadowToast.getTextOfLatestToast());
      // Checked right after setup with no waiting, so the screen must close during its own
      // start-up.
      assertTrue(call.isFinishing());
   }

   @Test
   public void withoutTheMicrophoneTheCallSaysItCannotStartAndCloses() {
      // Overrides the RECORD_AUDIO grant made in start() for this test only.
      shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
      VideoChatActivity call = start(new Intent().putExtra("ROOM_NAME", "r").putExtra("AUDIO", true));
      // Unlike the previous test the failure arrives later, so this waits for the screen to finish
      // before reading the toast.
      await(call::isFinishing);
      String toast = ShadowToast.getTextOfLatestToast();
      // Passing the toast as the message shows its actual text when the check fails.
      assertTrue(toast, toast.startsWith("The call could not start: ") && toast.contains(Manifest.permission.RECORD_AUDIO));
   }

   /** Waits for Bea's link with the app to come up (the app's side needs its main thread meanwhile). */
   private void linkUp() {
      // Peeks instead of polling inside the wait, so the event stays queued until the assertion
      // below takes it; await also idles the main looper, which the app's side needs to complete
      // the link.
      await(() -> this.bea.links.peek() != null);
      // The first event must be a link up; a link down here would fail the test.
      assertTrue(this.bea.links.poll() instanceof LinkUpArgs);
   }

   /** Signs in as Ann, opens the room where Bea said this and taps its link. */
   private VideoChatActivity tapRoomLink(String message, String text) {
      // Bea's message is put in the room before Ann signs in, so it is there when the room opens.
      this.site.createRoom("Lobby", "").messages.add(new ChatSite.Message("Bea", "Lobby", message));
      CometChatActivity home = signInAsGuest(this.site, "Ann");
      // Switches home to the chat rooms tab before its list is read.
      home.findViewById(R.id.chatroomsTab).performClick();
      ListView rooms = (ListView)home.findViewById(R.id.chatroomList);
      await(() -> rooms.getChildCount() > 0);
      // Taps the first row, the Lobby room created just above.
      rooms.performItemClick(rooms.getChildAt(0), 0, 0);
      // The intent started by the tap is turned into the room screen with a full create, start and
      // resume.
      ChatroomActivity room = Robolectric.buildActivity(ChatroomActivity.class, started()).setup().get();
      await(() -> room.messageList.getChildCount() > 0);
      // The first message row holds Bea's message; its text view carries the link.
      return open((TextView)room.messageList.getChildAt(0).findViewById(R.id.messageText), text);
   }

   private SingleChatActivity openChatWithBea() {
      CometChatActivity home = signInAsGuest(this.site, "Ann");
      // The buddy list fills in later, so the wait below is needed before the first row is tapped.
      ListView buddies = (ListView)home.findViewById(R.id.buddyList);
      await(() -> buddies.getChildCount() > 0);
      buddies.performItemClick(buddies.getChildAt(0), 0, 0);
      // Builds the one-to-one chat from the intent the tap started.
      SingleChatActivity chat = Robolectric.buildActivity(SingleChatActivity.class, started()).setup().get();
      await(() -> chat.messageList.getChildCount() > 0);
      return chat;
   }

   private static ViewGroup videos(VideoChatActivity call) {
      return (ViewGroup)call.findViewById(R.id.videoContainer);
   }

   /** Taps the link with this text, and opens the screen it starts. */
   private VideoChatActivity open(TextView link, String text) {
      // The link text must be a Spanned carrying at least one ClickableSpan; otherwise the cast or
      // the array index throws.
      Spanned spanned = (Spanned)link.getText();
      // Confirms the control message was rendered as this label and not shown as it was written.
      assertEquals(text, spanned.toString());
      // Clicks the first clickable span; the screen it starts is picked up through started().
      spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(link);
      return start(started());
   }

   private VideoChatActivity start(Intent intent) {
      // Sets the component explicitly, so bare intents built by the tests also open
      // VideoChatActivity.
      intent.setClass(RuntimeEnvironment.getApplication(), VideoChatActivity.class);
      // setup() runs create, start and resume, and the controller is kept so stop() can tear the
      // screen down.
      this.screens.add(Robolectric.buildActivity(VideoChatActivity.class, intent).setup());
      return this.screens.get(this.screens.size() - 1).get();
   }

   /** Bea's side: what it plays and shows is kept; a broadcaster sends the frames given to its camera (JPEG, as they are). */
   private final class Peer {
      /**
       * Receives LinkUpArgs and LinkDownArgs in the order the conference raises them; tests peek
       * and poll it.
       */
      final BlockingQueue<Object> links = new LinkedBlockingQueue<>();
      /**
       * Filled once the join to the room succeeds; the endingTheCall test reads the user count
       * from it.
       */
      final BlockingQueue<JoinConferenceSuccessArgs> joined = new LinkedBlockingQueue<>();
      /**
       * Raw PCM that Bea plays; guarded by its own lock because the library renders on its threads
       * while loudest() reads it.
       */
      final ByteArrayOutputStream heard = new ByteArrayOutputStream();
      /**
       * Counts video frames Bea renders; stays zero when the app sends no video.
       */
      final AtomicInteger frames = new AtomicInteger();
      /**
       * Frames given to sendFrame on this provider are what Bea's camera sends.
       */
      final DirectVideoCaptureProvider camera = new DirectVideoCaptureProvider();
      final Conference conference;
      final Client client;

      /**
       * Blocks until the library hands back local media, then connects and starts the join, which
       * completes later into the joined queue.
       */
      Peer(String room, boolean broadcaster) throws Exception {
         // Registers the JPEG codec before any stream is built.
         VideoStream.registerJpegCodec();
         BlockingQueue<GetMediaSuccessArgs> media = new LinkedBlockingQueue<>();
         // The broadcaster flag is passed for both constructor arguments.
         GetMediaArgs args = new GetMediaArgs(broadcaster, broadcaster);
         args.setAudioCaptureProvider(new DirectAudioCaptureProvider());
         args.setVideoCaptureProvider(this.camera);
         args.setCreateAudioRenderProvider(new SingleFunction<CreateAudioRenderProviderArgs, AudioRenderProvider>() {
            public AudioRenderProvider invoke(CreateAudioRenderProviderArgs e) {
               return new AudioRenderProvider() {
                  public void initialize(AudioRenderInitializeArgs e) {
                  }

                  public void render(AudioBuffer buffer) {
                     // Locks on heard, the same object loudest() locks on, so a copy never sees a
                     // half-written buffer.
                     synchronized (heard) {
                        heard.write(buffer.getData(), buffer.getIndex(), buffer.getLength());
                     }
                  }

                  public void destroy() {
                  }
               };
            }
         });
         args.setCreateVideoRenderProvider(new SingleFunction<CreateVideoRenderProviderArgs, VideoRenderProvider>() {
            public VideoRenderProvider invoke(CreateVideoRenderProviderArgs e) {
               return new VideoRenderProvider() {
                  public void initialize(VideoRenderInitializeArgs e) {
                  }

                  public void render(VideoBuffer buffer) {
                     frames.incrementAndGet();
                  }

                  public void destroy() {
                  }

                  public Object getControl() {
                     return null;
                  }
               };
            }
         });
         args.setOnSuccess(new SingleAction<GetMediaSuccessArgs>() {
            public void invoke(GetMediaSuccessArgs e) {
               media.add(e);
            }
         });
         // Local media arrives through the success callback, so take() below waits for it.
         UserMedia.getMedia(args);
         fm.icelink.webrtc.LocalMediaStream local = media.take().getLocalStream();
         VideoStream video = new VideoStream(local);
         // Only a broadcaster passes its JPEG frames on unencoded.
         video.setBypassEncode(broadcaster);
         // The conference carries one audio and one video stream built from the same local media.
         this.conference = new Conference(new Stream[] { new AudioStream(local), video });
         this.conference.addOnLinkUp(new SingleAction<LinkUpArgs>() {
            public void invoke(LinkUpArgs e) {
               links.add(e);
            }
         });
         this.conference.addOnLinkDown(new SingleAction<LinkDownArgs>() {
            public void invoke(LinkDownArgs e) {
               links.add(e);
            }
         });
         this.client = new Client(websync.getUrl()).connect(new ConnectArgs());
         // The room name is prefixed with a slash, so two Peers given the same name meet in one
         // conference.
         JoinConferenceArgs join = new JoinConferenceArgs("/" + room, this.conference);
         join.setOnSuccess(new SingleAction<JoinConferenceSuccessArgs>() {
            public void invoke(JoinConferenceSuccessArgs e) {
               joined.add(e);
            }
         });
         ClientExtensions.joinConference(this.client, join);
         // Added only once everything above has succeeded, so a constructor that throws leaves
         // nothing for stop() to disconnect.
         peers.add(this);
      }

      /** The loudest 16-bit sample played so far. */
      int loudest() {
         byte[] pcm;
         synchronized (heard) {
            pcm = heard.toByteArray();
         }
         int loudest = 0;
         for (int i = 0; i + 1 < pcm.length; i += 2) {
            loudest = Math.max(loudest, Math.abs((short)((pcm[i] & 0xFF) | (pcm[i + 1] << 8))));
         }
         return loudest;
      }
   }
}
