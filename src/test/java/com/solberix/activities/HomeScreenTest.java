/*
 * Tests the home screen's buddy, chatroom and announcement lists, which CometChatActivity fills
 * from ChatSite after a guest sign-in. Each test sets profiles, rooms, messages or announcements
 * on the site first, then signs in and reads rows. The row helper polls until the list has the
 * wanted child, because the site answers asynchronously. Icons are compared by the resource id
 * Robolectric records for each drawable.
 */
package com.solberix.activities;

import static com.solberix.activities.UserSteps.await;
import static com.solberix.activities.UserSteps.routeDemoSiteTo;
import static com.solberix.activities.UserSteps.signInAsGuest;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import chatsite.ChatSite;

import com.solberix.factories.LocalStorageFactory;
import com.wespeek.chat.R;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The home screen's lists after a guest sign-in, filled from the chat site stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
   /**
    * Created anew before each test, so nothing on the site carries over.
    */
   private ChatSite site;

   @Before
   public void startSite() throws Exception {
      this.site = new ChatSite(0).start();
   }

   @After
   public void stopSite() {
      this.site.stop();
      // Clears the demo-site routing, so a later test cannot reach this site once it has stopped.
      routeDemoSiteTo(null);
   }

   @Test
   public void buddyListShowsNameStatusIconAndUnreadBadge() {
      this.site.profile("Bea").status = "away";
      // The status message carries HTML; the row must show it with the tags removed.
      this.site.profile("Bea").statusMessage = "At <b>lunch</b>";
      this.site.profile("Cal").status = "busy";
      // Two messages to the guest give a badge of 2; the third goes between two other members and
      // must not count.
      this.site.messages.add(new ChatSite.Message("Bea", "Ann", "hi"));
      this.site.messages.add(new ChatSite.Message("Bea", "Ann", "there?"));
      this.site.messages.add(new ChatSite.Message("Cal", "Bea", "not for Ann"));
      CometChatActivity home = signInAsGuest(this.site, "Ann");
      // The buddy with the away status is expected first and the busy one second.
      View bea = row(home, R.id.buddyList, 0);
      assertEquals("Bea", text(bea, R.id.textviewUserName));
      assertEquals("At lunch", text(bea, R.id.textviewUserStatus));
      assertEquals(R.drawable.ic_user_away, icon(bea, R.id.imageViewStatusIcon));
      assertEquals("2", text(bea, R.id.textviewSingleChatUnreadCount));
      View cal = row(home, R.id.buddyList, 1);
      assertEquals(R.drawable.ic_user_busy, icon(cal, R.id.imageViewStatusIcon));
      // The second buddy sent the guest nothing, so the badge is GONE.
      assertEquals(View.GONE, cal.findViewById(R.id.textviewSingleChatUnreadCount).getVisibility());
      // the list is stored: it shows again while the site can't be reached
      this.site.stop();
      // With the site stopped, a fresh home screen built without signing in can only show the
      // stored list.
      CometChatActivity again = Robolectric.buildActivity(CometChatActivity.class).setup().get();
      assertEquals("Cal", text(row(again, R.id.buddyList, 1), R.id.textviewUserName));
   }

   @Test
   public void chatroomListShowsOnlineCountLockAndUnreadBadge() {
      // Three members online in the first room; the second room has a password and one message.
      this.site.createRoom("Lobby", "").online.addAll(List.of("Bea", "Cal", "Dan"));
      ChatSite.Room staff = this.site.createRoom("Staff", "secret");
      staff.messages.add(new ChatSite.Message("Bea", "Staff", "meeting at 3"));
      CometChatActivity home = signInAsGuest(this.site, "Ann");
      home.findViewById(R.id.chatroomsTab).performClick();
      View lobby = row(home, R.id.chatroomList, 0);
      assertEquals("Lobby", text(lobby, R.id.textviewChatroomName));
      // The label and the count are separate views.
      assertEquals("Online: ", text(lobby, R.id.textviewUsersOnlineMessage));
      assertEquals("3", text(lobby, R.id.textViewChatroomUsersOnline));
      assertEquals(View.GONE, lobby.findViewById(R.id.imageViewChatoomProtected).getVisibility());
      // No unread messages hides the badge with INVISIBLE, keeping its space in the row.
      assertEquals(View.INVISIBLE, lobby.findViewById(R.id.textviewChatroomUnreadCount).getVisibility());
      View staffRow = row(home, R.id.chatroomList, 1);
      assertEquals(View.VISIBLE, staffRow.findViewById(R.id.imageViewChatoomProtected).getVisibility());
      assertEquals("1", text(staffRow, R.id.textviewChatroomUnreadCount));
      // No one is online in the protected room, so the count reads 0.
      assertEquals("0", text(staffRow, R.id.textViewChatroomUsersOnline));
   }

   @Test
   public void longAnnouncementShowsShortenedAndExpandsOnTap() {
      this.site.announce("Welcome!");
      // The later, long announcement has six lines split by <br>, more than the five a row shows;
      // it is expected at row 0.
      this.site.announce("Maintenance tonight:<br>22:00 chat stops<br>22:30 backup<br>23:00 upgrade<br>"
            + "23:30 checks<br>0:00 chat is back");
      CometChatActivity home = signInAsGuest(this.site, "Ann");
      home.findViewById(R.id.announcementsTab).performClick();
      View longOne = row(home, R.id.announcementList, 0);
      TextView toggle = (TextView)longOne.findViewById(R.id.announcementToggle);
      TextView content = (TextView)longOne.findViewById(R.id.announcementText);
      // The toggle appears only once the text is found longer than the row allows, so its
      // visibility is awaited.
      await(() -> toggle.getVisibility() == View.VISIBLE);
      assertEquals(5, content.getMaxLines());
      assertEquals("Read more", toggle.getText().toString());
      toggle.performClick();
      // Expanded means no line limit at all.
      assertEquals(Integer.MAX_VALUE, content.getMaxLines());
      assertEquals("Show less", toggle.getText().toString());
      toggle.performClick();
      assertEquals(5, content.getMaxLines());
      // The short announcement fits in five lines and gets no toggle.
      assertEquals(View.GONE, row(home, R.id.announcementList, 1).findViewById(R.id.announcementToggle).getVisibility());
   }

   @Test
   public void buddyWhoseAvatarFailsToLoadKeepsPlaceholder() {
      // No file was put on the site under this path, so loading the avatar fails.
      this.site.profile("Bea").avatar = this.site.url() + "avatars/bea.png";
      CometChatActivity home = signInAsGuest(this.site, "Ann");
      // Picasso logging is turned on so the failed load can be seen in the log.
      LocalStorageFactory.getPicassoInstance().setLoggingEnabled(true);
      View bea = row(home, R.id.buddyList, 0);
      // Waits for Picasso's log entry reporting the failed request, so the check below runs after
      // the failure.
      await(() -> ShadowLog.getLogsForTag("Picasso").stream().anyMatch(log -> log.msg.contains("errored")));
      // After the failure the row still shows the default avatar.
      assertEquals(R.drawable.default_avatar, icon(bea, R.id.imageViewUserAvatar));
   }

   /** The list's row at this position, once the site's answer has filled it. */
   private static View row(CometChatActivity home, int listId, int position) {
      ListView list = (ListView)home.findViewById(listId);
      await(() -> list.getChildCount() > position);
      // Reads the child directly without scrolling, which holds for rows already on screen.
      return list.getChildAt(position);
   }

   private static String text(View row, int id) {
      return ((TextView)row.findViewById(id)).getText().toString();
   }

   private static int icon(View row, int id) {
      return shadowOf(((ImageView)row.findViewById(id)).getDrawable()).getCreatedFromResId();
   }
}
