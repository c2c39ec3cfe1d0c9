package com.solberix.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import chatsite.ChatSite;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What a user does in the app under Robolectric, and waits for, shared by the app's tests. */
class UserSteps {
   static UrlInitializerActivity launch() {
      return Robolectric.buildActivity(UrlInitializerActivity.class).setup().get();
   }

   static void submit(UrlInitializerActivity activity, String text) {
      activity.urlInput.setText(text);
      activity.submitButton.performClick();
   }

   /** Points the demo site's address at this stand-in through the JVM's proxy setting (null: no more). */
   static void routeDemoSiteTo(ChatSite site) {
      if (site == null) {
         System.clearProperty("http.proxyHost");
         System.clearProperty("http.proxyPort");
      } else {
         System.setProperty("http.proxyHost", "127.0.0.1");
         System.setProperty("http.proxyPort", String.valueOf(URI.create(site.url()).getPort()));
      }
   }

   /** Signs in from the launcher as a guest of the demo site, which is this stand-in, and opens home. */
   static CometChatActivity signInAsGuest(ChatSite site, String name) {
      routeDemoSiteTo(site);
      submit(launch(), name);
      return Robolectric.buildActivity(CometChatActivity.class, started()).setup().get();
   }

   /** The next screen the app opens, once the stand-in's answers have come in. */
   static Intent started() {
      // Peeks first, then takes the intent, so each call consumes one start and the next call
      // waits for the following one.
      await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
      return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
   }

   /** Waits for this, letting the app's clock run with the real one (delayed work comes due). */
   static void await(BooleanSupplier done) {
      // At most 1000 rounds of 10 ms, about 10 s in all. The real sleep lets network threads
      // answer meanwhile.
      for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
         shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
         try {
            Thread.sleep(10);
         }
         catch (InterruptedException e) {
            throw new AssertionError(e);
         }
      }
      // Checked once more so that a condition met in the last round still passes.
      assertTrue("timed out", done.getAsBoolean());
   }

   static int freePort() throws Exception {
      // Port 0 gets a free port. The socket closes on return, so for a moment nothing listens
      // there.
      try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
         return socket.getLocalPort();
      }
   }
}
