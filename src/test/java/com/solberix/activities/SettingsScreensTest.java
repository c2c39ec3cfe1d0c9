/*
 * Tests the home screen's settings tab, the screens it opens and two dialog helpers, against
 * ChatSite and the app's stored preferences. Unlike the other tests, sign-in goes through the
 * launcher: signIn routes the demo site to this ChatSite, submits a name and keeps the home
 * screen's ActivityController, so a test can pause and resume it. open signs in on first use, taps
 * a settings row, checks which screen was started and builds it from that intent. Results are
 * checked on the site's profiles, messages and avatars, and through PreferenceHelper and
 * SessionData.
 */
package com.solberix.activities;

import static com.solberix.activities.UserSteps.await;
import static com.solberix.activities.UserSteps.launch;
import static com.solberix.activities.UserSteps.routeDemoSiteTo;
import static com.solberix.activities.UserSteps.started;
import static com.solberix.activities.UserSteps.submit;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import chatsite.ChatSite;

import com.solberix.custom.ConfirmationWindow;
import com.solberix.custom.ContactsCompletionView;
import com.solberix.custom.CustomAlertDialogHelper;
import com.solberix.helpers.PreferenceHelper;
import com.solberix.pojos.ContactPojo;
import com.solberix.utils.SessionData;
import com.wespeek.chat.R;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings tab of the home screen and the screens it opens, against the chat site stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
   private ChatSite site;
   /**
    * Null until signIn runs; open uses that to sign in only once per test.
    */
   private ActivityController<CometChatActivity> home;

   @Before
   public void startSite() throws Exception {
      this.site = new ChatSite(0).start();
   }

   @After
   public void stopSite() {
      this.site.stop();
      routeDemoSiteTo(null);
   }

   @Test
   public void blockedUsersAreListedAndTheTickedOnesUnblocked() {
      // The guest's profile starts with two blocked members.
      this.site.profile("Ann").blocked.addAll(List.of("Bea", "Cal"));
      UnblockuserActivity screen = open(R.id.blockedUsersRow, UnblockuserActivity.class);
      ListView list = (ListView)screen.findViewById(R.id.blockedUserList);
      assertEquals("Bea", text(row(list, 0), R.id.textViewUnblockUserName));
      assertEquals("Cal", text(row(list, 1), R.id.textViewUnblockUserName));
      // Unblocking with nothing ticked only shows a warning and leaves the screen open.
      screen.findViewById(R.id.unblockButton).performClick();
      assertEquals("Please select a user", ShadowToast.getTextOfLatestToast());
      for (int i = 0; i < 2; i++) {
         // Tapping a row ticks its checkbox.
         list.performItemClick(row(list, i), i, i);
         assertTrue(((CheckBox)row(list, i).findViewById(R.id.checkBoxUnblockUser)).isChecked());
      }
      screen.findViewById(R.id.unblockButton).performClick();
      // With users ticked the screen finishes at once, while the site calls complete later.
      assertTrue(screen.isFinishing());
      // A count of 3 is the earlier warning plus two more toasts, the latest of which must confirm
      // the unblock.
      await(() -> "User unblocked".equals(ShadowToast.getTextOfLatestToast()) && ShadowToast.shownToastCount() == 3);
      // Copies to a set so the check does not depend on the order of the remaining list.
      assertEquals(Set.of(), Set.copyOf(this.site.profile("Ann").blocked));
      // opened again, the list holds no one and says so
      UnblockuserActivity again = open(R.id.blockedUsersRow, UnblockuserActivity.class);
      // Reopened, the screen shows its empty view once the site reports no blocked users.
      await(() -> again.emptyView.getVisibility() == View.VISIBLE);
      again.findViewById(R.id.unblockButton).performClick();
      // With nothing to show, the unblock button gives a different message from the no-selection
      // warning.
      assertEquals("You have not blocked anyone.", ShadowToast.getTextOfLatestToast());
   }

   @Test
   public void broadcastGoesToTheTickedBuddiesAndSearchNarrowsTheList() {
      for (String name : List.of("Bea", "Ben", "Cal")) {
         // Asking for a profile is enough to create it on the site.
         this.site.profile(name);
      }
      signIn("Ann");
      ListView buddies = (ListView)this.home.get().findViewById(R.id.buddyList);
      // Waits until the home buddy list shows all three buddies before the broadcast screen opens.
      row(buddies, 2);
      BroadcastMessageActivity screen = open(R.id.broadcastRow, BroadcastMessageActivity.class);
      ListView list = (ListView)screen.findViewById(R.id.broadcastList);
      // The search view is expanded before a query is set.
      screen.searchView.setIconified(false);
      // The upper-case query still matches the two names starting with Be, so the search ignores
      // case.
      screen.searchView.setQuery("BE", false);
      assertEquals(2, list.getAdapter().getCount());
      // Row 1 of the filtered list is the second of those two names.
      list.performItemClick(row(list, 1), 1, 1);
      screen.searchView.setQuery("", false);
      // Clearing the query brings back all three, and the tick made while filtered is kept.
      assertEquals(3, list.getAdapter().getCount());
      assertTrue(((CheckBox)row(list, 1).findViewById(R.id.checkBoxInviteUser)).isChecked());
      list.performItemClick(row(list, 2), 2, 2);
      ((EditText)screen.findViewById(R.id.messageInput)).setText("Party at 8");
      // the confirmation's Cancel sends nothing, its Send sends to the two ticked
      screen.findViewById(R.id.sendButton).performClick();
      ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
      screen.findViewById(R.id.sendButton).performClick();
      // The confirmation counts the ticked buddies: two.
      assertEquals("Send this message to 2 contacts?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
      ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
      await(screen::isFinishing);
      List<String> sent = new ArrayList<>();
      this.site.messages.forEach(message -> sent.add(message.from + ">" + message.to + ":" + message.text));
      // Exactly two messages in this order; the unticked buddy gets nothing, and the Cancel above
      // sent nothing.
      assertEquals(List.of("Ann>Ben:Party at 8", "Ann>Cal:Party at 8"), sent);
   }

   @Test
   public void typedContactBecomesATokenAndTheSmsInviteIsAddressedToIt() {
      InviteViaSmsActivity screen = open(R.id.inviteRow, InviteViaSmsActivity.class);
      // Inviting with no contact added only shows a warning.
      screen.findViewById(R.id.inviteButton).performClick();
      assertEquals("Add someone to invite first.", ShadowToast.getTextOfLatestToast());
      ContactsCompletionView input = (ContactsCompletionView)screen.findViewById(R.id.inviteInput);
      input.append("555 1234");
      // A typed comma turns the text so far into a contact token; the space is dropped, so 555
      // 1234 becomes 5551234.
      input.append(",");
      assertEquals(1, input.getObjects().size());
      assertEquals("5551234", ((ContactPojo)input.getObjects().get(0)).phone);
      screen.findViewById(R.id.inviteButton).performClick();
      Intent sms = shadowOf(screen).getNextStartedActivity();
      assertEquals(Intent.ACTION_SENDTO, sms.getAction());
      // The SMS intent is addressed to the token's number.
      assertEquals(Uri.parse("smsto:5551234"), sms.getData());
      assertTrue(sms.getStringExtra("sms_body").contains("WeSpeek Chat"));
   }

   @Test
   public void nameStatusMessageStatusAndLanguageAreSavedAndShown() {
      signIn("Ann");
      showSettings();
      TextView name = (TextView)this.home.get().findViewById(R.id.settingsName);
      // The name is filled in from the site asynchronously.
      await(() -> "Ann".contentEquals(name.getText()));
      // a text dialog's Cancel changes nothing; its Save keeps it once the site has it
      this.home.get().findViewById(R.id.nameRow).performClick();
      assertFalse(editDialog("Nobody", AlertDialog.BUTTON_NEGATIVE).isShowing());
      this.home.get().findViewById(R.id.nameRow).performClick();
      // The dialog stays open after Save until the change is confirmed, so the test waits for it
      // to close.
      AlertDialog dialog = editDialog("Annie", AlertDialog.BUTTON_POSITIVE);
      await(() -> !dialog.isShowing());
      assertEquals("Annie", name.getText().toString());
      assertEquals("Annie", this.site.profile("Ann").displayName);
      // The new name is also kept locally under USER_NAME.
      assertEquals("Annie", PreferenceHelper.get("USER_NAME"));
      this.home.get().findViewById(R.id.statusMessageRow).performClick();
      AlertDialog messageDialog = editDialog("Out for lunch", AlertDialog.BUTTON_POSITIVE);
      await(() -> !messageDialog.isShowing());
      assertEquals("Out for lunch", text(this.home.get().findViewById(R.id.settingsStatusMessage)));
      assertEquals("Out for lunch", this.site.profile("Ann").statusMessage);
      this.home.get().findViewById(R.id.statusRow).performClick();
      // The status dialog's third item is shown as Busy and saved as busy on the site and in
      // preferences.
      shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
      await(() -> "Busy".equals(text(this.home.get().findViewById(R.id.settingsStatus))));
      assertEquals("busy", this.site.profile("Ann").status);
      assertEquals("busy", PreferenceHelper.get("STATUS"));
      this.home.get().findViewById(R.id.languageRow).performClick();
      // The language dialog's fourth item shows as French and is stored as the code fr.
      shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
      await(() -> "French".equals(text(this.home.get().findViewById(R.id.settingsLanguage))));
      assertEquals("fr", PreferenceHelper.get("SELECTED_LANGUAGE_ONO"));
   }

   @Test
   public void avatarChangeUpdatesTheAvatarLinkAndAPickedWallpaperIsApplied() throws Exception {
      signIn("Ann");
      showSettings();
      this.home.get().findViewById(R.id.settingsAvatar).performClick();
      // Tapping the avatar starts a content picker for a result.
      Intent pick = shadowOf(this.home.get()).getNextStartedActivityForResult().intent;
      assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
      Uri image = Uri.parse("content://media/external/images/media/7");
      byte[] png = { (byte)0x89, 'P', 'N', 'G', 1, 2, 3 };
      // These bytes become the content of the picked image URI, so the upload has something to
      // read.
      shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png));
      shadowOf(this.home.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
      // Waits until the site holds an avatar link and the session has the same one.
      await(() -> !this.site.profile("Ann").avatar.isEmpty()
            && this.site.profile("Ann").avatar.equals(SessionData.getInstance().getAvatarLink()));
      // The site stored exactly the picked bytes, under the guest's profile id.
      assertArrayEquals(png, this.site.avatars.get(this.site.profile("Ann").id));
      // the wallpaper picked shows in the settings when they come back
      WallpaperActivity picker = open(R.id.wallpaperRow, WallpaperActivity.class);
      // The picker's list has no id and is the first child of the content view.
      ListView wallpapers = (ListView)((ViewGroup)picker.findViewById(android.R.id.content)).getChildAt(0);
      assertEquals("Sky", text(row(wallpapers, 1), R.id.title));
      wallpapers.performItemClick(row(wallpapers, 1), 1, 1);
      assertTrue(picker.isFinishing());
      // Pausing and resuming makes the settings read the picked wallpaper again.
      this.home.pause().resume();
      ImageView shown = (ImageView)this.home.get().findViewById(R.id.settingsWallpaper);
      assertEquals(R.drawable.wallpaper_sky, shadowOf(shown.getDrawable()).getCreatedFromResId());
   }

   @Test
   public void pickedWallpapersShowBehindBothChatScreens() {
      this.site.profile("Bea");
      this.site.createRoom("Lobby", "");
      // Each pair is a picker row and the drawable it should produce; both chat screens are
      // checked for each pick.
      for (int[] pick : new int[][] { { 1, R.drawable.wallpaper_sky }, { 2, R.drawable.wallpaper_mint } }) {
         // Only the first round signs in; the second reuses the same home screen.
         WallpaperActivity picker = open(R.id.wallpaperRow, WallpaperActivity.class);
         ListView wallpapers = (ListView)((ViewGroup)picker.findViewById(android.R.id.content)).getChildAt(0);
         wallpapers.performItemClick(row(wallpapers, pick[0]), pick[0], pick[0]);
         this.home.get().findViewById(R.id.contactsTab).performClick();
         ListView buddies = (ListView)this.home.get().findViewById(R.id.buddyList);
         // The only buddy is at row 0; tapping it starts a one-to-one chat, built here from the
         // started intent.
         buddies.performItemClick(row(buddies, 0), 0, 0);
         SingleChatActivity chat = Robolectric.buildActivity(SingleChatActivity.class, started()).setup().get();
         // The message list's background must come from the wallpaper just picked.
         assertEquals(pick[1], shadowOf(chat.messageList.getBackground()).getCreatedFromResId());
         this.home.get().findViewById(R.id.chatroomsTab).performClick();
         ListView rooms = (ListView)this.home.get().findViewById(R.id.chatroomList);
         rooms.performItemClick(row(rooms, 0), 0, 0);
         ChatroomActivity room = Robolectric.buildActivity(ChatroomActivity.class, started()).setup().get();
         assertEquals(pick[1], shadowOf(room.messageList.getBackground()).getCreatedFromResId());
      }
   }

   @Test
   public void dialogButtonsReachTheirListeners() {
      Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
      List<String> clicks = new ArrayList<>();
      // Records which response method each button reaches.
      ConfirmationWindow confirmation = new ConfirmationWindow(activity, "Yes", "No") {
         @Override
         protected void setPositiveResponse() {
            clicks.add("yes");
         }

         @Override
         protected void setNegativeResponse() {
            clicks.add("no");
         }
      };
      confirmation.show();
      ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
      confirmation.show();
      ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
      // Runs anything the clicks posted to the main looper before the next dialog is shown.
      shadowOf(Looper.getMainLooper()).idle();
      View view = new View(activity);
      new CustomAlertDialogHelper(activity, "Title", view, "OK", "", "Cancel",
            (dialog, dialogView, buttonId, tag) -> clicks.add(buttonId + "/" + tag + "/" + (dialogView == view)), 7);
      AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
      dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
      dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
      shadowOf(Looper.getMainLooper()).idle();
      // Both clicks reached the listener without closing the dialog.
      assertTrue(dialog.isShowing());
      assertEquals(List.of("yes", "no", AlertDialog.BUTTON_POSITIVE + "/7/true", AlertDialog.BUTTON_NEGATIVE + "/7/true"), clicks);
   }

   /** Signs in from the launcher as a guest of the demo site, which is the stand-in, and opens home. */
   private void signIn(String name) {
      routeDemoSiteTo(this.site);
      // Submits the guest name on the launcher screen; the intent started from there opens home.
      submit(launch(), name);
      // The controller is kept, not just the activity, so tests can pause and resume home.
      this.home = Robolectric.buildActivity(CometChatActivity.class, started()).setup();
   }

   private void showSettings() {
      this.home.get().findViewById(R.id.settingsTab).performClick();
   }

   /** Signs in as Ann, taps this row of the settings and gives the screen it opens. */
   private <T extends Activity> T open(int rowId, Class<T> screen) {
      if (this.home == null) {
         signIn("Ann");
      }
      showSettings();
      this.home.get().findViewById(rowId).performClick();
      Intent intent = started();
      // Fails at once if the row started a different screen from the one expected.
      assertEquals(screen.getName(), intent.getComponent().getClassName());
      return Robolectric.buildActivity(screen, intent).setup().get();
   }

   /** Types into the open text dialog and taps its button. */
   private static AlertDialog editDialog(String text, int button) {
      AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
      ((EditText)shadowOf(dialog).getView()).setText(text);
      dialog.getButton(button).performClick();
      return dialog;
   }

   /** The list's row at this position, once it shows. */
   private static View row(ListView list, int position) {
      // Rows come from asynchronous answers; the wait ends once the wanted row has a child view.
      await(() -> list.getChildCount() > position);
      return list.getChildAt(position);
   }

   private static String text(View view, int id) {
      return text(view.findViewById(id));
   }

   private static String text(View view) {
      return ((TextView)view).getText().toString();
   }
}
