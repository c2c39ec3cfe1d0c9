/*
 * Drives the launcher, UrlInitializerActivity, under Robolectric through each way of signing in.
 * It works against a local ChatSite that startSite creates for every test and stopSite stops. The
 * paths covered are a guest name, a site address typed after tapping the hint, redirects, wrong
 * and right passwords, and a stored registration status. UserSteps supplies the steps: launch
 * opens the launcher, submit fills and sends its form, started returns the next activity's Intent,
 * and await waits for a condition. PreferenceHelper and URLFactory keep what one launch stored, so
 * a later launch in the same test returns to the same site. stopSite clears LocalConfig.siteUrl
 * and the demo-site route so the next test starts clean.
 */
package com.solberix.activities;

import static com.solberix.activities.UserSteps.await;
import static com.solberix.activities.UserSteps.freePort;
import static com.solberix.activities.UserSteps.launch;
import static com.solberix.activities.UserSteps.routeDemoSiteTo;
import static com.solberix.activities.UserSteps.started;
import static com.solberix.activities.UserSteps.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import chatsite.ChatSite;

import com.solberix.factories.URLFactory;
import com.solberix.helpers.PreferenceHelper;
import com.solberix.utils.LocalConfig;
import com.wespeek.chat.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Sign-in from the launcher against the chat site stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
   /**
    * The form shows this exact text both when nothing answers at the address and when a redirect
    * leads nowhere.
    */
   private static final String NOT_FOUND = "CometChat was not found on this website. Please check the URL.";
   private ChatSite site;

   @Before
   public void startSite() throws Exception {
      // The site is started on port 0, so tests read its address from url() instead of assuming a
      // fixed port.
      this.site = new ChatSite(0).start();
   }

   @After
   public void stopSite() {
      this.site.stop();
      LocalConfig.siteUrl = "";
      // Undoes routeDemoSiteTo(this.site) from the guest test, so no later test is pointed at the
      // site stopped here.
      routeDemoSiteTo(null);
   }

   @Test
   public void guestNameSignsInAndHomeOpens() {
      // The guest sign-in talks to the demo site, so that route has to lead to this site for its
      // sessions map to record Ann.
      routeDemoSiteTo(this.site);
      UrlInitializerActivity activity = launch();
      // The padded name is trimmed before it is sent: " Ann " reaches the site as "Ann".
      submit(activity, " Ann ");
      assertEquals(CometChatActivity.class.getName(), started().getComponent().getClassName());
      // BASE_DATA holds the session key, and the site's sessions map ties that key to the
      // signed-in name.
      assertEquals("Ann", this.site.sessions.get(PreferenceHelper.get("BASE_DATA")));
      assertTrue(activity.isFinishing());
   }

   @Test
   public void emptyGuestNameShowsErrorOnField() {
      // No route is set. Two spaces count as an empty name, and the check happens on the form
      // itself.
      UrlInitializerActivity activity = launch();
      submit(activity, "  ");
      assertEquals("Please enter guest name", activity.urlInput.getError().toString());
      // The button stays enabled after the error so the user can correct the name and send again.
      assertTrue(activity.submitButton.isEnabled());
   }

   @Test
   public void siteUrlIsCompletedCheckedAndRoutedByLoginType() {
      UrlInitializerActivity activity = launch();
      // Tapping the hint switches the form from a guest name to a site address.
      activity.hintView.performClick();
      submit(activity, this.site.url().substring(7, this.site.url().length() - 1));
      assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
      // The completed address is stored as INITIAL_URL, and the base URL appends chat/ to it.
      assertEquals(this.site.url(), PreferenceHelper.get("INITIAL_URL"));
      assertEquals(this.site.url() + "chat/", URLFactory.getBaseURL());
      assertTrue(activity.urlInput.isEnabled());
      // the next start returns to that site and follows its login type, now the web sign-in
      this.site.config.put("login_type", "2");
      // Nothing is typed this time. The launcher reads the stored site and follows login type "2"
      // to CoDLoginActivity, passing the base URL in the Url extra.
      launch();
      Intent intent = started();
      assertEquals(CoDLoginActivity.class.getName(), intent.getComponent().getClassName());
      assertEquals(this.site.url() + "chat/", intent.getStringExtra("Url"));
   }

   @Test
   public void urlWhereNoSiteAnswersShowsNotFoundAndReenablesForm() throws Exception {
      UrlInitializerActivity activity = launch();
      activity.hintView.performClick();
      // freePort gives a port with no listener, so the site check is bound to fail.
      submit(activity, "127.0.0.1:" + freePort());
      // This is checked before await: the address field is disabled while the check runs and
      // enabled again once it ends.
      assertFalse(activity.urlInput.isEnabled());
      await(() -> activity.urlInput.getError() != null);
      assertEquals(NOT_FOUND, activity.urlInput.getError().toString());
      assertTrue(activity.urlInput.isEnabled());
      assertTrue(activity.submitButton.isEnabled());
      // A failed check must not start any activity.
      assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
   }

   @Test
   public void siteThatRedirectsOpensSignInAtTheNewAddress() throws Exception {
      UrlInitializerActivity activity = launch();
      activity.hintView.performClick();
      String deadUrl = "http://127.0.0.1:" + freePort() + "/";
      // The site answers with a redirect to a port where nothing listens. The dialog names that
      // address, and the form then shows NOT_FOUND.
      this.site.config.put("redirect", deadUrl);
      submit(activity, this.site.url());
      await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
      assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(deadUrl));
      assertEquals(NOT_FOUND, activity.urlInput.getError().toString());
      assertTrue(activity.submitButton.isEnabled());

      // A second site serves as a working redirect target. The finally block stops it even if an
      // assertion fails.
      ChatSite hosted = new ChatSite(0).start();
      try {
         this.site.config.put("redirect", hosted.url());
         submit(activity, this.site.url());
         Intent intent = started();
         assertEquals(CoDLoginActivity.class.getName(), intent.getComponent().getClassName());
         assertEquals(hosted.url(), intent.getStringExtra("Url"));
         // BASE_URL becomes the redirect target, not the address that was typed.
         assertEquals(hosted.url(), PreferenceHelper.get("BASE_URL"));
      }
      finally {
         hosted.stop();
      }
   }

   @Test
   public void siteUsersSignInWithTheirPasswordsAndReachTheirOwnHome() {
      // Two accounts, so each one's home lists the other as its only buddy.
      this.site.users.put("bob", "right");
      this.site.users.put("cat", "meow");
      UrlInitializerActivity launcher = launch();
      launcher.hintView.performClick();
      submit(launcher, this.site.url());
      // Robolectric records the started Intent without launching it, so the test builds
      // LoginActivity from that Intent itself.
      LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started()).setup().get();
      type(login, "bob", "wrong");
      await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
      AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
      assertEquals("Incorrect username or password.", shadowOf(dialog).getMessage().toString());
      // A wrong password shows only the dialog and starts nothing.
      assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
      dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
      // The main looper is idled so the dismissal from the negative button has run before
      // isShowing is checked.
      shadowOf(Looper.getMainLooper()).idle();
      assertFalse(dialog.isShowing());
      // the right password leads through the site's chat page for that session to home
      type(login, "bob", "right");
      // With bob signed in, the only buddy listed is cat.
      assertEquals("cat", buddies(home(started())));
      assertEquals("bob", this.site.sessions.get(PreferenceHelper.get("BASE_DATA")));
      // the next start opens the form again, for another user
      launch();
      type(Robolectric.buildActivity(LoginActivity.class, started()).setup().get(), "cat", "meow");
      assertEquals("bob", buddies(home(started())));
      // on the web sign-in page, home opens once the page goes on to the site with a session
      CoDLoginActivity page = Robolectric.buildActivity(CoDLoginActivity.class,
            new Intent().putExtra("Url", URLFactory.getBaseURL())).setup().get();
      // The page's WebView is the first child of the content view.
      WebView view = (WebView)((ViewGroup)page.findViewById(android.R.id.content)).getChildAt(0);
      assertEquals(URLFactory.getBaseURL(), shadowOf(view).getLastLoadedUrl());
      // Calling onPageStarted directly imitates the page moving on to the base URL with basedata
      // set to the stored session. That alone is enough to open home.
      shadowOf(view).getWebViewClient().onPageStarted(view, URLFactory.getBaseURL() + "?basedata=" + PreferenceHelper.get("BASE_DATA"), null);
      assertEquals(CometChatActivity.class.getName(), started().getComponent().getClassName());
   }

   /** Types the name and password into the sign-in form and taps its button. */
   private static void type(LoginActivity login, String name, String password) {
      ((EditText)login.findViewById(R.id.usernameInput)).setText(name);
      ((EditText)login.findViewById(R.id.passwordInput)).setText(password);
      // Setting the text directly skips typing events, so the activity reads both fields only when
      // the button is tapped.
      login.findViewById(R.id.loginButton).performClick();
   }

   /** Opens the screen that the web sign-in page, opened by this Intent, goes on to: home. */
   private static CometChatActivity home(Intent page) {
      // Both sign-in paths reach home through CoDLoginActivity, which starts CometChatActivity as
      // soon as it is set up and then finishes.
      assertEquals(CoDLoginActivity.class.getName(), page.getComponent().getClassName());
      CoDLoginActivity activity = Robolectric.buildActivity(CoDLoginActivity.class, page).setup().get();
      Intent home = started();
      assertEquals(CometChatActivity.class.getName(), home.getComponent().getClassName());
      assertTrue(activity.isFinishing());
      return Robolectric.buildActivity(CometChatActivity.class, home).setup().get();
   }

   /** The names in home's contacts, once they show. */
   private static String buddies(CometChatActivity home) {
      // Waits for rows to be laid out, then joins the names in list order with commas. One buddy
      // gives just "cat".
      ListView list = (ListView)home.findViewById(R.id.buddyList);
      await(() -> list.getChildCount() > 0);
      List<String> names = new ArrayList<>();
      for (int i = 0; i < list.getChildCount(); i++) {
         names.add(((TextView)list.getChildAt(i).findViewById(R.id.textviewUserName)).getText().toString());
      }
      return String.join(",", names);
   }

   @Test
   public void registrationStatusRoutesToItsScreen() {
      // A site already set in LocalConfig makes the launcher skip the form and route by the stored
      // registration status.
      LocalConfig.siteUrl = this.site.url();
      this.site.config.put("phone_number_enabled", "1");
      // TEMP_ID is passed on only for status "2", as the check below expects.
      PreferenceHelper.save("TEMP_ID", "t7");
      // Statuses "1", "2" and "3" each map to their own screen. An empty status falls through to
      // PhoneNumberActivity.
      String[][] routes = { { "1", VerificationActivity.class.getName() },
            { "2", CreateProfileActivity.class.getName() }, { "3", CometChatActivity.class.getName() },
            { "", PhoneNumberActivity.class.getName() } };
      // Each launch reads the status saved just before it and finishes the launcher.
      for (String[] route : routes) {
         PreferenceHelper.save("REGISTRATION_STATUS", route[0]);
         UrlInitializerActivity activity = launch();
         Intent intent = started();
         assertEquals(route[1], intent.getComponent().getClassName());
         assertEquals(route[0].equals("2") ? "t7" : null, intent.getStringExtra("TEMP_ID"));
         assertTrue(activity.isFinishing());
      }
      // without phone-number registration the site's login type decides
      this.site.config.put("phone_number_enabled", "0");
      launch();
      assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
   }
}
