package com.solberix.videochat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.solberix.transports.ChatMessageRouter;
import com.solberix.utils.Logger;
import com.wespeek.chat.R;

import fm.SingleAction;
import fm.SingleFunction;
import fm.icelink.Conference;
import fm.icelink.LinkDownArgs;
import fm.icelink.Stream;
import fm.icelink.webrtc.AndroidLayoutManager;
import fm.icelink.webrtc.AudioStream;
import fm.icelink.webrtc.CreateVideoRenderProviderArgs;
import fm.icelink.webrtc.DefaultProviders;
import fm.icelink.webrtc.GetMediaArgs;
import fm.icelink.webrtc.GetMediaFailureArgs;
import fm.icelink.webrtc.GetMediaSuccessArgs;
import fm.icelink.webrtc.ImageViewVideoRenderProvider;
import fm.icelink.webrtc.LayoutScale;
import fm.icelink.webrtc.LocalMediaStream;
import fm.icelink.webrtc.UserMedia;
import fm.icelink.webrtc.VideoRenderProvider;
import fm.icelink.webrtc.VideoStream;
import fm.icelink.websync.ClientExtensions;
import fm.icelink.websync.JoinConferenceArgs;
import fm.icelink.websync.LeaveConferenceArgs;
import fm.icelink.websync.LeaveConferenceCompleteArgs;
import fm.websync.Client;
import fm.websync.ConnectArgs;

/**
 * The audio/video call and broadcast screen that the message links open (extras ROOM_NAME, VIDEO,
 * AUDIO, BUDDY_ID, avbroadcast, iam_broadcaster, CHATROOMMODE). It takes the microphone and the
 * camera as the extras ask (a viewer of a broadcast takes neither and only receives), joins the
 * icelink conference of the room over the site's fm.websync server and lays the local and remote
 * videos out; ending the call or closing the screen leaves the room and stops the media.
 */
public class VideoChatActivity extends Activity {
   static {
      // Runs once per class load; without the codec the screen still opens and only logs the
      // failure.
      try {
         VideoStream.registerJpegCodec();
      }
      catch (Exception e) {
         Logger.error("No video codec: " + e);
      }
   }

   AndroidLayoutManager layoutManager;
   String channel;
   LocalMediaStream localMedia;
   Conference conference;
   Client client;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Intent intent = getIntent();
      // A viewer of someone else's broadcast takes neither microphone nor camera, whatever AUDIO
      // and VIDEO say.
      boolean viewer = intent.getBooleanExtra("avbroadcast", false) && !intent.getBooleanExtra("iam_broadcaster", false);
      boolean audio = !viewer && intent.getBooleanExtra("AUDIO", false);
      boolean video = !viewer && intent.getBooleanExtra("VIDEO", false);
      // A call that asks for no media closes at once rather than joining with nothing.
      if (!viewer && !audio && !video) {
         Toast.makeText(this, R.string.video_chat_no_media, Toast.LENGTH_LONG).show();
         finish();
         return;
      }
      setContentView(R.layout.activity_video_chat);
      findViewById(R.id.endCallButton).setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            hangUp();
            finish();
         }
      });
      this.channel = "/" + intent.getStringExtra("ROOM_NAME");
      this.layoutManager = new AndroidLayoutManager((FrameLayout)findViewById(R.id.videoContainer));
      // Set before getMedia, so the providers it uses have this screen's context.
      DefaultProviders.setAndroidContext(this);
      GetMediaArgs args = new GetMediaArgs(audio, video);
      // each peer's video shows in a view of its own
      args.setCreateVideoRenderProvider(new SingleFunction<CreateVideoRenderProviderArgs, VideoRenderProvider>() {
         public VideoRenderProvider invoke(CreateVideoRenderProviderArgs e) {
            VideoRenderProvider provider = new ImageViewVideoRenderProvider(VideoChatActivity.this, LayoutScale.Contain);
            // Registered under the peer id, so the link-down handler removes exactly this view.
            layoutManager.addRemoteVideoControl(e.getPeerId(), provider.getControl());
            return provider;
         }
      });
      args.setOnSuccess(new SingleAction<GetMediaSuccessArgs>() {
         public void invoke(GetMediaSuccessArgs e) {
            join(e);
         }
      });
      args.setOnFailure(new SingleAction<GetMediaFailureArgs>() {
         public void invoke(GetMediaFailureArgs e) {
            // This may run on a media thread; fail moves its own work to the UI thread.
            fail(e.getException());
         }
      });
      try {
         UserMedia.getMedia(args);
      }
      catch (Exception e) {
         fail(e);
      }
   }

   /** Shows the local video and joins the room's conference with the media. */
   void join(GetMediaSuccessArgs media) {
      this.localMedia = media.getLocalStream();
      // No control means there is nothing local to show, and the layout gets no local view.
      if (media.getLocalVideoControl() != null) {
         this.layoutManager.setLocalVideoControl(media.getLocalVideoControl());
      }
      try {
         this.conference = new Conference(new Stream[] { new AudioStream(this.localMedia), new VideoStream(this.localMedia) });
         this.conference.addOnLinkDown(new SingleAction<LinkDownArgs>() {
            public void invoke(LinkDownArgs e) {
               try {
                  // A failed removal is only logged, so it does not reach the conference's other
                  // handlers.
                  layoutManager.removeRemoteVideoControl(e.getPeerId());
               }
               catch (Exception ex) {
                  Logger.error("Video of " + e.getPeerId() + " not removed: " + ex);
               }
            }
         });
         this.client = new Client(ChatMessageRouter.url("http://192.168.0.208:8080/textchat.ashx")).connect(new ConnectArgs());
         ClientExtensions.joinConference(this.client, new JoinConferenceArgs(this.channel, this.conference));
      }
      catch (Exception e) {
         fail(e);
      }
   }

   /** Says why the call can't go on, and closes. */
   void fail(final Exception e) {
      Logger.error("Video chat failed: " + e);
      runOnUiThread(new Runnable() {
         public void run() {
            Toast.makeText(VideoChatActivity.this, getString(R.string.video_chat_failed, e.getMessage()), Toast.LENGTH_LONG).show();
            hangUp();
            finish();
         }
      });
   }

   /** Leaves the room (which ends the links), then disconnects, and stops the local media; once. */
   void hangUp() {
      // Taken and cleared first, so a second hangUp (the end button, then onDestroy) leaves
      // nothing twice.
      final Client leaving = this.client;
      final Conference ending = this.conference;
      this.client = null;
      this.conference = null;
      // The conference is set before the client, so a set client always comes with a conference
      // for end.
      if (leaving != null) {
         LeaveConferenceArgs args = new LeaveConferenceArgs(this.channel);
         args.setOnComplete(new SingleAction<LeaveConferenceCompleteArgs>() {
            public void invoke(LeaveConferenceCompleteArgs e) {
               end(ending, leaving);
            }
         });
         try {
            // end runs on completion, or straight away when the leave throws.
            ClientExtensions.leaveConference(leaving, args);
         }
         catch (Exception e) {
            end(ending, leaving);
         }
      }
      try {
         // Stopped at once, without waiting for the leave to finish.
         if (this.localMedia != null) {
            this.localMedia.stop();
         }
      }
      catch (Exception e) {
         Logger.error("Local media not stopped: " + e);
      }
      this.localMedia = null;
   }

   /** Ends the links that a failed leave left up, and the connection. */
   static void end(Conference conference, Client client) {
      try {
         conference.unlinkAll();
      }
      catch (Exception e) {
         Logger.error("Links not ended: " + e);
      }
      // Runs even when unlinking failed.
      client.disconnect();
   }

   @Override
   protected void onDestroy() {
      // Before super, so closing by back or by the system also leaves the room and frees the
      // media.
      hangUp();
      super.onDestroy();
   }
}
