/*
 * Tests the chatroom screen end to end under Robolectric: each test puts rooms and messages on a
 * freshly started ChatSite, signs in as a guest, taps a room in the home list and builds
 * ChatroomActivity from the intent that tap started. Assertions then read both the activity's
 * views and what the site recorded for the room, so a change on either side shows up. Messages
 * arrive asynchronously, so the steps poll with await until a list has the expected rows. The row
 * helper scrolls a position into view before reading it, because a ListView only has child views
 * for the rows on screen.
 */
package com.solberix.activities;

import static com.solberix.activities.UserSteps.await;
import static com.solberix.activities.UserSteps.routeDemoSiteTo;
import static com.solberix.activities.UserSteps.signInAsGuest;
import static com.solberix.activities.UserSteps.started;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import chatsite.ChatSite;

import com.solberix.models.ChatroomMessage;
import com.wespeek.chat.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** A chatroom opened from the home screen's room list after a guest sign-in, on the chat site stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatroomTest {
   /**
    * Created anew before each test, so rooms, profiles and messages never carry over from one test
    * to the next.
    */
   private ChatSite site;

   @Before
   public void startSite() throws Exception {
      this.site = new ChatSite(0).start();
   }

   @After
   public void stopSite() {
      this.site.stop();
      // Clears any routing of the demo site set during sign-in, so a later test cannot reach this
      // site after it has stopped.
      routeDemoSiteTo(null);
   }

   @Test
   public void typedMessageIsSentAndShown() {
      ChatSite.Room lobby = this.site.createRoom("Lobby", "");
      // The single room sits at position 0 of the home list; open builds the chatroom from the
      // intent that tap started.
      ChatroomActivity room = open(tapRoom("Ann", 0));
      room.messageInput.setText("Hello :smile:");
      room.sendButton.performClick();
      // Sending clears the input.
      assertEquals("", room.messageInput.getText().toString());
      View row = row(room, 0);
      assertEquals("Ann", text(row, R.id.messageSender));
      assertEquals("Hello :smile:", text(row, R.id.messageText));
      // The site stores the text as typed, including the colon code, along with the sender's name.
      assertEquals("Hello :smile:", lobby.messages.get(0).text);
      assertEquals("Ann", lobby.messages.get(0).from);
   }

   @Test
   public void messageOfAnotherMemberArrivesAndListScrollsToIt() {
      ChatSite.Room lobby = this.site.createRoom("Lobby", "");
      // Thirty earlier messages fill more than a screen, so the new message is only visible if the
      // list scrolls to it by itself.
      for (int i = 0; i < 30; i++) {
         lobby.messages.add(new ChatSite.Message("Bea", "Lobby", "old " + i));
      }
      ChatroomActivity room = open(tapRoom("Ann", 0));
      // Waits for the first load of all thirty before the new message is added; otherwise it could
      // arrive in the same load.
      await(() -> room.messageList.getCount() == 30);
      lobby.messages.add(new ChatSite.Message("Bea", "Lobby", "Anyone here?"));
      // The new message has index 30, so a last visible position of 30 means the list has scrolled
      // to the very end.
      await(() -> room.messageList.getLastVisiblePosition() == 30);
      assertEquals("Anyone here?", text(room.messageList.getChildAt(room.messageList.getChildCount() - 1), R.id.messageText));
      // The local store holds 30 loaded messages plus the one that arrived.
      assertEquals(31, ChatroomMessage.getAllMessages(room.chatroomId).size());
   }

   @Test
   public void sendButtonSwapsWithEmptyInputButtonWhileTyping() {
      this.site.createRoom("Lobby", "");
      ChatroomActivity room = open(tapRoom("Ann", 0));
      // With an empty input the other button shows; the send button is INVISIBLE rather than GONE,
      // so it keeps its place in the layout.
      assertEquals(View.VISIBLE, room.emptyInputButton.getVisibility());
      assertEquals(View.INVISIBLE, room.sendButton.getVisibility());
      room.messageInput.setText("Hi");
      assertEquals(View.INVISIBLE, room.emptyInputButton.getVisibility());
      assertEquals(View.VISIBLE, room.sendButton.getVisibility());
      // Deleting the range 1 to 2 removes only the second character, leaving one character, so the
      // send button must stay.
      room.messageInput.getText().delete(1, 2);
      assertEquals(View.VISIBLE, room.sendButton.getVisibility());
      room.messageInput.setText("");
      assertEquals(View.VISIBLE, room.emptyInputButton.getVisibility());
   }

   @Test
   public void stickerTappedInPanelIsSentAndShownAsPicture() {
      ChatSite.Room lobby = this.site.createRoom("Lobby", "");
      ChatroomActivity room = open(tapRoom("Ann", 0));
      // This button opens the panel while it is closed and hides it with GONE when tapped again at
      // the end.
      room.emptyInputButton.performClick();
      ViewGroup panel = (ViewGroup)room.findViewById(R.id.keyboardPanel);
      assertEquals(View.VISIBLE, panel.getVisibility());
      // The panel's first child is the sticker grid; item 0 is the sticker whose name, bear_1, is
      // sent as the message text.
      GridView stickers = (GridView)panel.getChildAt(0);
      stickers.performItemClick(null, 0, 0);
      ImageView picture = (ImageView)row(room, 0).findViewById(R.id.messageImage);
      assertEquals("bear_1", lobby.messages.get(0).text);
      assertEquals(View.VISIBLE, picture.getVisibility());
      // The row's picture must come from that sticker's drawable in the custom emoji resources,
      // not from a generic image.
      assertEquals(com.solberix.customemoji.R.drawable.bear_1, shadowOf(picture.getDrawable()).getCreatedFromResId());
      room.emptyInputButton.performClick();
      assertEquals(View.GONE, panel.getVisibility());
   }

   @Test
   public void emojiFromThePanelIsDeletedWholeByTheKeyboardsBackspace() {
      this.site.createRoom("Lobby", "");
      ChatroomActivity room = open(tapRoom("Ann", 0));
      room.messageInput.setText("Hi ");
      // The cursor is placed after the trailing space, at offset 3, so the emoji is inserted at
      // the end.
      room.messageInput.setSelection(3);
      room.findViewById(R.id.emojiButton).performClick();
      ((GridView)((ViewGroup)room.findViewById(R.id.keyboardPanel)).getChildAt(0)).performItemClick(null, 0, 0);
      // The input held 3 characters, so a length above 4 means the emoji went in as more than one
      // character.
      assertTrue(room.messageInput.getText().length() > 4);
      // Gets the input connection a soft keyboard would use, so the deletion runs the same path as
      // a real backspace.
      InputConnection keyboard = room.messageInput.onCreateInputConnection(new EditorInfo());
      // One backspace must remove the whole multi-character emoji and leave the text exactly as
      // before it was added.
      keyboard.deleteSurroundingText(1, 0);
      assertEquals("Hi ", room.messageInput.getText().toString());
      // Typing then continues at the cursor with nothing of the emoji left behind.
      keyboard.commitText("there", 1);
      assertEquals("Hi there", room.messageInput.getText().toString());
   }

   @Test
   public void emojiFromThePanelReplacesATextSelectedBackwards() {
      this.site.createRoom("Lobby", "");
      ChatroomActivity room = open(tapRoom("Ann", 0));
      room.messageInput.setText("Hi there");
      // Anchor at 8 and cursor at 3 select the word after the space from right to left.
      room.messageInput.setSelection(8, 3);
      room.findViewById(R.id.emojiButton).performClick();
      ((GridView)((ViewGroup)room.findViewById(R.id.keyboardPanel)).getChildAt(0)).performItemClick(null, 0, 0);
      // Passes only if the emoji lands at offset 3, the lower end of the selection, rather than at
      // 8, where the selection began.
      assertTrue(room.messageInput.getText().toString().startsWith("Hi :"));
   }

   @Test
   public void pictureAndDocumentOpenOnTap() {
      ChatSite.Room lobby = this.site.createRoom("Lobby", "");
      // An image and a document message are in the room before the guest enters, so both arrive
      // with the first load.
      lobby.messages.add(new ChatSite.FileMessage("Bea", "Lobby", "http://127.0.0.1/p/cat.png", ChatroomMessage.IMAGE));
      lobby.messages.add(new ChatSite.FileMessage("Bea", "Lobby", "http://127.0.0.1/f/notes.pdf", ChatroomMessage.FILE));
      ChatroomActivity room = open(tapRoom("Ann", 0));
      row(room, 0).findViewById(R.id.messageImage).performClick();
      Intent preview = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
      // Tapping a picture opens the in-app preview with the image URL passed as an extra.
      assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
      assertEquals("http://127.0.0.1/p/cat.png", preview.getStringExtra("INTENT_IMAGE_MESSAGE"));
      TextView document = (TextView)row(room, 1).findViewById(R.id.messageText);
      // The document row shows only the last path segment of its URL, so .../f/notes.pdf shows as
      // notes.pdf.
      assertEquals("notes.pdf", document.getText().toString());
      document.performClick();
      Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
      assertEquals(Intent.ACTION_VIEW, view.getAction());
      assertEquals("http://127.0.0.1/f/notes.pdf", view.getDataString());
      // The MIME type handed to the viewer follows from the .pdf extension.
      assertEquals("application/pdf", view.getType());
   }

   @Test
   public void siteOlderThanVersion564KeepsSendButton() {
      // The site reports 563, one below 564, so the screen keeps the older layout with a permanent
      // send button.
      this.site.config.put("version_code", "563");
      this.site.createRoom("Lobby", "");
      ChatroomActivity room = open(tapRoom("Ann", 0));
      room.messageInput.setText("Hi");
      room.messageInput.setText("");
      // After typing and clearing again, the send button still shows and the empty-input button
      // never appears.
      assertEquals(View.VISIBLE, room.sendButton.getVisibility());
      assertEquals(View.INVISIBLE, room.emptyInputButton.getVisibility());
   }

   @Test
   public void membersListShowsNamesAndAvatars() throws Exception {
      // Copies the app's default avatar into a temp file so the member's avatar is a real image at
      // a file URI.
      File avatar = File.createTempFile("bea", ".png");
      avatar.deleteOnExit();
      Files.copy(Paths.get("src/main/res/drawable/default_avatar.png"), avatar.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
      ChatSite.Room lobby = this.site.createRoom("Lobby", "");
      // One member is already online; entering adds the guest, so the dialog lists two members.
      lobby.online.add("Bea");
      this.site.profile("Bea").avatar = avatar.toURI().toString();
      ChatroomActivity room = open(tapRoom("Ann", 0));
      room.findViewById(R.id.membersButton).performClick();
      // Waits until the members dialog has received its list view; the dialog can exist before
      // that view does.
      await(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() instanceof ListView);
      ListView members = (ListView)shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
      await(() -> members.getChildCount() == 2);
      // Row order is not asserted, so each row is checked by the name it shows.
      for (int i = 0; i < 2; i++) {
         View row = members.getChildAt(i);
         ImageView picture = (ImageView)row.findViewById(R.id.imageViewShowUserAvatar);
         if (text(row, R.id.textViewChatroomMemberName).equals("Bea")) {
            // A drawable not created from the default avatar resource means the image was loaded
            // from the file URI.
            await(() -> shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.default_avatar);
         } else {
            assertEquals("Ann", text(row, R.id.textViewChatroomMemberName));
            // The guest has no avatar set and keeps the default resource.
            assertEquals(R.drawable.default_avatar, shadowOf(picture.getDrawable()).getCreatedFromResId());
         }
      }
   }

   @Test
   public void protectedRoomRefusesWrongPassword() {
      ChatSite.Room staff = this.site.createRoom("Staff", "secret");
      CometChatActivity home = tapRoom("Ann", 0);
      // Tapping a protected room opens a password dialog instead of starting the chatroom.
      password("guess");
      await(() -> "Incorrect password.".equals(ShadowToast.getTextOfLatestToast()));
      // A wrong password starts no activity and does not add the guest to the room's online list.
      assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
      assertFalse(staff.online.contains("Ann"));
      ListView rooms = (ListView)home.findViewById(R.id.chatroomList);
      // Taps the room again, which opens a fresh password dialog.
      rooms.performItemClick(rooms.getChildAt(0), 0, 0);
      password("secret");
      // The right password starts the chatroom and the site counts the guest as online in it.
      assertEquals(ChatroomActivity.class.getName(), started().getComponent().getClassName());
      assertTrue(staff.online.contains("Ann"));
   }

   @Test
   public void audioMessagePlaysStopsAndPlaysAgainOnceFinished() {
      String clip = "http://127.0.0.1/clips/hello.3gp";
      // Tells Robolectric's media player the clip lasts 2000 ms with no preparation delay, so it
      // can play without real media.
      ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(2000, 0));
      this.site.createRoom("Lobby", "").messages.add(new ChatSite.FileMessage("Bea", "Lobby", clip, ChatroomMessage.AUDIO));
      ChatroomActivity room = open(tapRoom("Ann", 0));
      tapPlay(room);
      // The first tap starts playback and the button background turns to pause.
      assertTrue(room.messageAdapter.mediaPlayer.isPlaying());
      assertEquals(R.drawable.pause, button(room));
      // A tap while playing stops it and shows play again.
      tapPlay(room);
      assertFalse(room.messageAdapter.mediaPlayer.isPlaying());
      assertEquals(R.drawable.play, button(room));
      tapPlay(room);
      // Advances the main looper 2500 ms, past the clip's 2000 ms, so playback completes and the
      // button resets to play.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
      assertFalse(room.messageAdapter.mediaPlayer.isPlaying());
      assertEquals(R.drawable.play, button(room));
      // The length of 2000 ms shows as minutes and seconds, 00:02.
      assertEquals("00:02", text(row(room, 0), R.id.audioTime));
      // After completion, a tap must start the player again.
      tapPlay(room);
      assertTrue(room.messageAdapter.mediaPlayer.isPlaying());
   }

   @Test
   public void videoDownloadsThroughVideoSharingChangingKindThenOpensAndIsFetchedAgainOnceGone() throws Exception {
      // Any bytes will do as the video; they are served by the site and compared with the stored
      // copy after the download.
      byte[] clip = Files.readAllBytes(Paths.get("src/main/res/drawable/ic_video.png"));
      this.site.files.put("clip.mp4", clip);
      ChatSite.Room lobby = this.site.createRoom("Lobby", "");
      // The message points at the site's own file URL, so the download really goes through the
      // site.
      lobby.messages.add(new ChatSite.FileMessage("Bea", "Lobby", this.site.url() + "files/clip.mp4", ChatroomMessage.VIDEO));
      ChatroomActivity room = open(tapRoom("Ann", 0));
      View row = row(room, 0);
      // A video not yet downloaded shows a download icon.
      assertEquals(R.drawable.ic_download, picture(row));
      row.findViewById(R.id.messageImage).performClick();
      // Tapping sets the stored message's kind to DOWNLOADING, which shows a progress bar in place
      // of the picture.
      assertEquals(ChatroomMessage.DOWNLOADING, ChatroomMessage.getAllMessages(room.chatroomId).get(0).type);
      assertEquals(View.VISIBLE, row.findViewById(R.id.videoProgress).getVisibility());
      assertEquals(View.GONE, row.findViewById(R.id.messageImage).getVisibility());
      // When the download ends the kind changes back to VIDEO and the row shows the video icon.
      await(() -> ChatroomMessage.VIDEO.equals(room.messageAdapter.getItem(0).type));
      assertEquals(R.drawable.ic_video, picture(row(room, 0)));
      row(room, 0).findViewById(R.id.messageImage).performClick();
      // Opening the video uses ACTION_VIEW on a URI the app's resolver types as video/mp4, and the
      // file at its path holds the served bytes.
      Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
      assertEquals(Intent.ACTION_VIEW, view.getAction());
      assertEquals("video/mp4", room.getContentResolver().getType(view.getData()));
      assertArrayEquals(clip, Files.readAllBytes(Paths.get(view.getData().getPath())));
      // the stored copy is gone: once the list reloads the video is fetched again on a tap
      new File(view.getData().getPath()).delete();
      // A new message makes the list reload; its count reaching 2 shows the reload has happened.
      lobby.messages.add(new ChatSite.Message("Bea", "Lobby", "Seen it?"));
      await(() -> room.messageList.getCount() == 2);
      assertEquals(R.drawable.ic_download, picture(row(room, 0)));
      row(room, 0).findViewById(R.id.messageImage).performClick();
      await(() -> ChatroomMessage.VIDEO.equals(room.messageAdapter.getItem(0).type));
      // The second download writes the same bytes to the same path.
      assertArrayEquals(clip, Files.readAllBytes(Paths.get(view.getData().getPath())));
   }

   /** Signs in as this guest and taps the room at this position of the home screen's room list. */
   private CometChatActivity tapRoom(String name, int position) {
      CometChatActivity home = signInAsGuest(this.site, name);
      // The room list lives on the chatrooms tab, so that tab is shown first.
      home.findViewById(R.id.chatroomsTab).performClick();
      ListView list = (ListView)home.findViewById(R.id.chatroomList);
      // Rooms arrive from the site asynchronously; waits until the wanted row exists.
      await(() -> list.getChildCount() > position);
      list.performItemClick(list.getChildAt(position), position, position);
      return home;
   }

   /**
    * Builds the chatroom from the intent the home screen started last; setup runs it through
    * create, start and resume.
    */
   private static ChatroomActivity open(CometChatActivity home) {
      Intent intent = started();
      return Robolectric.buildActivity(ChatroomActivity.class, intent).setup().get();
   }

   /**
    * Types into the latest dialog's text field and taps its positive button.
    */
   private static void password(String password) {
      AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
      ((EditText)shadowOf(dialog).getView()).setText(password);
      dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
   }

   private static void tapPlay(ChatroomActivity room) {
      row(room, 0).findViewById(R.id.audioPlayButton).performClick();
      // Runs what the tap posted to the main looper, so the player and the button are updated
      // before any assertion.
      shadowOf(Looper.getMainLooper()).idle();
   }

   /**
    * Resource id of the play button's background, which tells play from pause.
    */
   private static int button(ChatroomActivity room) {
      return shadowOf(row(room, 0).findViewById(R.id.audioPlayButton).getBackground()).getCreatedFromResId();
   }

   /**
    * Resource id the row's picture was created from.
    */
   private static int picture(View row) {
      return shadowOf(((ImageView)row.findViewById(R.id.messageImage)).getDrawable()).getCreatedFromResId();
   }

   /** The room's row at this position, once the list has it, scrolled into view. */
   private static View row(ChatroomActivity room, int position) {
      ListView list = room.messageList;
      await(() -> list.getCount() > position);
      // Selecting the position scrolls the list so the row gets a child view.
      list.setSelection(position);
      await(() -> list.getFirstVisiblePosition() <= position && position <= list.getLastVisiblePosition());
      // Children are indexed from the first visible row: position 30 with row 22 first on screen
      // is child 8.
      return list.getChildAt(position - list.getFirstVisiblePosition());
   }

   private static String text(View row, int id) {
      return ((TextView)row.findViewById(id)).getText().toString();
   }
}
