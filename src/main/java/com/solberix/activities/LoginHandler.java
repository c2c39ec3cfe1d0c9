package com.solberix.activities;

import android.app.Activity;
import android.view.View;

import com.solberix.factories.URLFactory;
import com.solberix.helpers.PreferenceHelper;
import com.solberix.helpers.VolleyHelper;
import com.solberix.utils.LocalConfig;

/**
 * Signs the user in to the current site for a screen: the start-up route once the site's
 * settings are loaded (by registration status in a white-labelled build, else by login type),
 * and the login request of the sign-in form.
 */
class LoginHandler {
   final Activity activity;
   /** The screen's progress view, hidden when the start-up route is done; null on a form. */
   final View progressBar;

   LoginHandler(Activity activity, View progressBar) {
      this.activity = activity;
      this.progressBar = progressBar;
   }

   /**
    * Both routes wait for the site's settings from searchJsonPhp. A white-labelled build routes by
    * registration status; any other build routes by login type.
    */
   void start() {
      if (LocalConfig.isWhiteLabelled()) {
         PreferenceHelper.searchJsonPhp(new RegistrationRouteCallback(this));
      } else {
         PreferenceHelper.searchJsonPhp(new LoginTypeCallback(this));
      }
   }

   /**
    * Posts the username and password to the site's login URL. The answer goes to
    * LoginResponseCallback with this handler.
    */
   void login(String username, String password) {
      VolleyHelper volleyHelper = new VolleyHelper(this.activity.getApplicationContext(), URLFactory.getLoginURL(), new LoginResponseCallback(this));
      volleyHelper.addNameValuePair("username", username);
      volleyHelper.addNameValuePair("password", password);
      volleyHelper.sendAjax();
   }
}
