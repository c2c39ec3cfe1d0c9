package com.solberix.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.solberix.activities.CoDLoginActivity;
import com.solberix.activities.LoginActivity;
import com.solberix.factories.URLFactory;
import com.solberix.interfaces.VolleyAjaxCallbacks;
import com.wespeek.chat.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The steps that lead from a site's address to its sign-in screen.
 */
public class LoginHelper {
   /** Login type of a site whose own accounts sign in through the app's form. */
   public static final String SITE_ACCOUNTS = "1";

   /** Asks the site at this address whether it runs the chat; the handler gets its answer. */
   public static void checkDomain(Context context, String url, VolleyAjaxCallbacks handler) {
      // getDomainCheckURL appends "api/check" directly, so the address must end in "/".
      new VolleyHelper(context, URLFactory.getDomainCheckURL(url), handler).sendAjax();
   }

   /**
    * Asks the current site how its users sign in and opens that screen: the app's form for the
    * site's own accounts, else the site's web sign-in.
    */
   public static void checkLoginTypeAndStart(Activity activity) {
      // The application context keeps the activity out of the request. Starting a screen from it
      // needs NEW_TASK, added below.
      final Context context = activity.getApplicationContext();
      new VolleyHelper(context, URLFactory.getLoginTypeURL(), new VolleyAjaxCallbacks() {
         @Override
         public void successCallback(String response) {
            String loginType;
            try {
               // An answer without a readable login_type counts as a failure and shows the toast.
               loginType = new JSONObject(response).getString("login_type");
            }
            catch (JSONException e) {
               failCallback(response, false);
               return;
            }
            Intent intent;
            // Only "1" opens the app's form. Any other value opens the web sign-in, which gets the
            // current base address as "Url".
            if (SITE_ACCOUNTS.equals(loginType)) {
               intent = new Intent(context, LoginActivity.class);
            } else {
               intent = new Intent(context, CoDLoginActivity.class);
               intent.putExtra("Url", URLFactory.getBaseURL());
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
         }

         @Override
         public void failCallback(String response, boolean noInternet) {
            // The same message serves a failed request and an unreadable answer. noInternet is not
            // used.
            Toast.makeText(context, R.string.site_unreachable, Toast.LENGTH_LONG).show();
         }
      }).sendAjax();
   }
}
