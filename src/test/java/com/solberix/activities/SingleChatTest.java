/*
 * Exercises SingleChatActivity under Robolectric against a fresh ChatSite that holds a profile Bea
 * and whatever messages or files each test seeds. openChatWithBea signs Ann in as a guest through
 * UserSteps, taps the first buddy on home and builds the chat from the started Intent. Tests then
 * check three things: the rows on screen, the records kept through OneOnOneMessage, and what the
 * site received. Messages that begin with CC^CONTROL_ and a kind carry a URL or room details. The
 * rows show them as an audio player, a download button or a join link rather than as plain text.
 * The row and text helpers wait for a row to be laid out, and idle moves the main looper's clock
 * forward for the audio timer.
 */
package com.solberix.activities;

import static com.solberix.activities.UserSteps.await;
import static com.solberix.activities.UserSteps.routeDemoSiteTo;
import static com.solberix.activities.UserSteps.signInAsGuest;
import static com.solberix.activities.UserSteps.started;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import chatsite.ChatSite;

import com.solberix.emoji.custom.EmojiTextViewTest;
import com.solberix.models.OneOnOneMessage;
import com.wespeek.chat.R;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The one-on-one chat, opened from the home screen by a tap on a buddy, against the chat site stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SingleChatTest {
   private ChatSite site;
   /**
    * The bytes of a drawable from the app's resources, served as both the image and the video file
    * and compared byte for byte after download.
    */
   private byte[] file;

   @Before
   public void startSite() throws Exception {
      this.site = new ChatSite(0).start();
      this.site.profile("Bea");
      this.file = Files.readAllBytes(Paths.get("src/main/res/drawable/ic_video.png"));
   }

   @After
   public void stopSite() {
      this.site.stop();
      // Clears any demo-site route so a later test doesn't reach the site stopped here.
      routeDemoSiteTo(null);
   }

   @Test
   public void typedMessagesAreSentStoredAndShownInOrderWithEmoji() {
      SingleChatActivity chat = openChatWithBea();
      // A blank message is not sent, which is why the site ends up with exactly two messages.
      type(chat, "  ");
      type(chat, "hello :smile:");
      type(chat, "second");
      // remoteId stays 0 until the site returns an id, so the test waits for both sends to be
      // confirmed.
      await(() -> OneOnOneMessage.getAllMessages(chat.buddyId).stream().allMatch(message -> message.remoteId != 0));
      assertEquals(2, this.site.messages.size());
      assertEquals("hello :smile:", this.site.messages.get(0).text);
      assertEquals("second", this.site.messages.get(1).text);
      assertEquals("Bea", this.site.messages.get(0).to);
      List<OneOnOneMessage> stored = OneOnOneMessage.getAllMessages(chat.buddyId);
      // Local records keep the send order and carry the ids the site assigned.
      assertEquals(this.site.messages.get(0).id, stored.get(0).remoteId);
      assertEquals(this.site.messages.get(1).id, stored.get(1).remoteId);
      Spanned first = (Spanned)text(row(chat, 0)).getText();
      ImageSpan[] emoji = first.getSpans(0, first.length(), ImageSpan.class);
      assertEquals(1, emoji.length);
      // The single ImageSpan replaces :smile: at offsets 6 to 13: "hello " is 6 characters and
      // ":smile:" is 7.
      EmojiTextViewTest.assertImage(chat, first, emoji[0], 6, 13, com.solberix.customemoji.R.drawable.smile);
      assertEquals("second", text(row(chat, 1)).getText().toString());
      // The input is cleared after each send.
      assertEquals("", chat.messageInput.getText().toString());
   }

   @Test
   public void buddysMessagesAppearAndAreMarkedRead() {
      // Cal's message to Ann belongs to another chat. Ann's own message to Bea, sent from the web,
      // must show as self.
      this.site.send("Bea", "Ann", "hi Ann");
      this.site.send("Ann", "Bea", "hi Bea, from the web");
      this.site.send("Cal", "Ann", "not in this chat");
      SingleChatActivity chat = openChatWithBea();
      assertEquals("hi Ann", text(row(chat, 0)).getText().toString());
      assertEquals("hi Bea, from the web", text(row(chat, 1)).getText().toString());
      assertEquals(2, chat.messageAdapter.getCount());
      assertFalse(chat.messageAdapter.getItem(0).self);
      assertTrue(chat.messageAdapter.getItem(1).self);
      // Opening the chat marks Bea's message as read by Ann, and leaves Cal's message unread.
      assertTrue(this.site.messages.get(0).readBy.contains("Ann"));
      assertFalse(this.site.messages.get(2).readBy.contains("Ann"));
   }

   @Test
   public void audioPlaysWithTimeAndSeekBarUntilTappedAgainOrFinished() {
      String clip = this.site.url() + "files/clip.mp3";
      // ShadowMediaPlayer needs media info registered for a data source before it can play it.
      // Here that is a 5000 ms clip with no preparation delay.
      ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(5000, 0));
      this.site.send("Bea", "Ann", "CC^CONTROL_AUDIO^" + clip);
      SingleChatActivity chat = openChatWithBea();
      View row = row(chat, 0);
      ImageView button = (ImageView)row.findViewById(R.id.imageViewAudioButton);
      SeekBar seekBar = (SeekBar)row.findViewById(R.id.seekBarAudio);
      TextView time = (TextView)row.findViewById(R.id.textViewAudioTime);
      assertEquals(R.drawable.ic_audio_play, shadowOf(button.getDrawable()).getCreatedFromResId());
      button.performClick();
      // Two seconds of looper time pass while the clip plays.
      idle(2000);
      assertEquals(R.drawable.ic_audio_stop, shadowOf(button.getDrawable()).getCreatedFromResId());
      assertEquals(5000, seekBar.getMax());
      // moved along, a quarter of a second at a time
      assertTrue(seekBar.getProgress() > 1700 && seekBar.getProgress() <= 2000);
      // The time label shows whole seconds of progress. For example, 1750 gives 00:01.
      assertEquals(String.format("00:%02d", seekBar.getProgress() / 1000), time.getText().toString());
      // a second tap stops it and shows the clip's length
      button.performClick();
      idle(1000);
      assertEquals(R.drawable.ic_audio_play, shadowOf(button.getDrawable()).getCreatedFromResId());
      assertEquals(0, seekBar.getProgress());
      // Once stopped, the bar resets to 0 and the label shows the full length: 5000 ms reads
      // 00:05.
      assertEquals("00:05", time.getText().toString());
      // played to its end, it shows the same
      button.performClick();
      // Six seconds runs past the 5000 ms clip, so playback completes on its own.
      idle(6000);
      assertEquals(R.drawable.ic_audio_play, shadowOf(button.getDrawable()).getCreatedFromResId());
      assertEquals(0, seekBar.getProgress());
      assertEquals("00:05", time.getText().toString());
   }

   @Test
   public void imageDownloadsOnTapThenOpensInPreview() throws Exception {
      // Files put in this map are served under files/ at the site's address.
      this.site.files.put("cat.png", this.file);
      this.site.send("Bea", "Ann", "CC^CONTROL_IMAGE^" + this.site.url() + "files/cat.png");
      SingleChatActivity chat = openChatWithBea();
      ImageView image = (ImageView)row(chat, 0).findViewById(R.id.imageViewMessage);
      assertEquals(R.drawable.ic_download, shadowOf(image.getDrawable()).getCreatedFromResId());
      image.performClick();
      // After the download the message type becomes IMAGE_STORED and message holds the local file
      // path.
      await(() -> OneOnOneMessage.IMAGE_STORED.equals(chat.messageAdapter.getItem(0).type));
      String stored = chat.messageAdapter.getItem(0).message;
      assertArrayEquals(this.file, Files.readAllBytes(Paths.get(stored)));
      ((ImageView)row(chat, 0).findViewById(R.id.imageViewMessage)).performClick();
      Intent preview = started();
      assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
      assertEquals(stored, preview.getStringExtra("INTENT_IMAGE_MESSAGE"));
      ImagePreviewActivity shown = Robolectric.buildActivity(ImagePreviewActivity.class, preview).setup().get();
      // The preview loads the stored file and shows it.
      await(() -> shown.imageView.getDrawable() != null);
   }

   @Test
   public void videoDownloadsThroughVideoSharingChangingTypeWhileItDoes() throws Exception {
      this.site.files.put("clip.mp4", this.file);
      this.site.send("Bea", "Ann", "CC^CONTROL_VIDEO^" + this.site.url() + "files/clip.mp4");
      // gone.mp4 is not in the files map, so its download fails.
      this.site.send("Bea", "Ann", "CC^CONTROL_VIDEO^" + this.site.url() + "files/gone.mp4");
      SingleChatActivity chat = openChatWithBea();
      View row = row(chat, 0);
      row.findViewById(R.id.imageViewMessage).performClick();
      // The tap marks the message DOWNLOADING right away, and the progress wheel replaces the icon
      // while it lasts.
      assertEquals(OneOnOneMessage.DOWNLOADING, OneOnOneMessage.getAllMessages(chat.buddyId).get(0).type);
      assertEquals(View.VISIBLE, row.findViewById(R.id.progressWheelDownload).getVisibility());
      assertEquals(View.GONE, row.findViewById(R.id.imageViewMessage).getVisibility());
      row(chat, 1).findViewById(R.id.imageViewMessage).performClick();
      // The first video ends as VIDEO_STORED, while the failed one goes back to VIDEO.
      await(() -> OneOnOneMessage.VIDEO_STORED.equals(chat.messageAdapter.getItem(0).type)
            && OneOnOneMessage.VIDEO.equals(chat.messageAdapter.getItem(1).type));
      // the file that isn't there can be asked for again
      assertEquals(R.drawable.ic_download,
            shadowOf(((ImageView)row(chat, 1).findViewById(R.id.imageViewMessage)).getDrawable()).getCreatedFromResId());
      ImageView video = (ImageView)row(chat, 0).findViewById(R.id.imageViewMessage);
      assertEquals(R.drawable.ic_video, shadowOf(video.getDrawable()).getCreatedFromResId());
      video.performClick();
      Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
      assertEquals(Intent.ACTION_VIEW, view.getAction());
      // The file is handed out through the content resolver, which reports video/mp4 and whose
      // path holds the downloaded bytes.
      assertEquals("video/mp4", chat.getContentResolver().getType(view.getData()));
      assertArrayEquals(this.file, Files.readAllBytes(Paths.get(view.getData().getPath())));
   }

   @Test
   public void chatroomInvitationJoinsTheRoomWithItsPassword() {
      // An invite carries the room id, the room name and a password, separated by ^. Only the
      // second invite has the right password.
      ChatSite.Room staff = this.site.createRoom("Staff", "secret");
      this.site.send("Bea", "Ann", "CC^CONTROL_INVITE^" + staff.id + "^Staff^wrong");
      this.site.send("Bea", "Ann", "CC^CONTROL_INVITE^" + staff.id + "^Staff^secret");
      SingleChatActivity chat = openChatWithBea();
      TextView wrong = text(row(chat, 0));
      assertEquals("Join the chatroom Staff", wrong.getText().toString());
      // The dialog for the wrong password closes, and Ann never joins.
      click(wrong);
      await(() -> !ShadowDialog.getLatestDialog().isShowing());
      assertTrue(staff.online.isEmpty());
      click(text(row(chat, 1)));
      assertTrue(ShadowDialog.getLatestDialog().isShowing());
      await(() -> !ShadowDialog.getLatestDialog().isShowing());
      // online is copied into a List so it can be compared with List.of.
      assertEquals(List.of("Ann"), List.copyOf(staff.online));
   }

   /** Signs in as the guest Ann and taps Bea in the contacts. */
   private SingleChatActivity openChatWithBea() {
      CometChatActivity home = signInAsGuest(this.site, "Ann");
      ListView buddies = (ListView)home.findViewById(R.id.buddyList);
      await(() -> buddies.getChildCount() > 0);
      // The buddy list holds only Bea, since the site has no other profile.
      buddies.performItemClick(buddies.getChildAt(0), 0, 0);
      return Robolectric.buildActivity(SingleChatActivity.class, started()).setup().get();
   }

   private static void type(SingleChatActivity chat, String text) {
      chat.messageInput.setText(text);
      chat.findViewById(R.id.sendButton).performClick();
   }

   /** The chat's row at this position, once it shows. */
   private static View row(SingleChatActivity chat, int position) {
      // Waits until the list has laid out more rows than the position asked for.
      await(() -> chat.messageList.getChildCount() > position);
      return chat.messageList.getChildAt(position);
   }

   private static TextView text(View row) {
      return (TextView)row.findViewById(R.id.textViewMessage);
   }

   private static void click(TextView link) {
      Spanned text = (Spanned)link.getText();
      // Clicks the first ClickableSpan, the join link of an invite row.
      text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(link);
   }

   private static void idle(long millis) {
      // idleFor moves the paused main looper's clock forward and runs every task that falls due
      // meanwhile, including the audio timer's updates.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
   }
}
