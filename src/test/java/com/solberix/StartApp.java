/*
 * Runs the app's launcher activity against a local ChatSite and prints its first screen. The site
 * is stopped in a finally block even when launching fails.
 */
package com.solberix;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import chatsite.ChatSite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (not part of the test run): starts the chat site stand-in, launches the manifest's
 * launcher Activity under Robolectric and prints what its first screen shows.
 * Run with {@code mvn -B -q test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
   @Test
   public void start() throws Exception {
      // The port comes from the system property port and is 0 when that property is unset.
      ChatSite site = new ChatSite(Integer.getInteger("port", 0)).start();
      try {
         Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
               .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
         // The launch intent names the class. A manifest with no launcher activity gives a null
         // intent and the test fails here, and a class that is not an Activity makes asSubclass
         // throw.
         Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
         // setup() takes the activity through create, start and resume, so its content view exists
         // before printing.
         Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
         System.out.println("Chat site stand-in: " + site.url());
         System.out.println("First screen (" + type.getSimpleName() + "): " + activity.getTitle());
         print(activity.findViewById(android.R.id.content));
      }
      finally {
         site.stop();
      }
   }

   private static void print(View view) {
      // Invisible or gone views are skipped along with all their children.
      if (view.getVisibility() != View.VISIBLE) {
         return;
      }
      // EditText and Button both extend TextView, so they are tested first. A TextView with no
      // text, or any view that is none of these types, prints nothing.
      if (view instanceof EditText) {
         EditText field = (EditText)view;
         System.out.println("  [field] " + field.getText() + " (hint: " + field.getHint() + ")");
      } else if (view instanceof Button) {
         System.out.println("  [button] " + ((Button)view).getText());
      } else if (view instanceof TextView && ((TextView)view).length() > 0) {
         System.out.println("  " + ((TextView)view).getText());
      } else if (view instanceof ViewGroup) {
         for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
            print(((ViewGroup)view).getChildAt(i));
         }
      }
   }
}
