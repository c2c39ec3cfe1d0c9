/*
 * On success, LoginHelper chooses and starts the login screen for the LoginHandler's activity. On
 * failure, only a long toast is shown asking the user to get in touch for help.
 */
package com.solberix.activities;

import android.widget.Toast;

import com.solberix.helpers.LoginHelper;
import com.solberix.interfaces.CometchatCallbacks;

class LoginTypeCallback
implements CometchatCallbacks {
   final LoginHandler owner;

   LoginTypeCallback(LoginHandler loginHandler) {
      this.owner = loginHandler;
   }

   @Override
   public void failCallback() {
      Toast.makeText(this.owner.activity, "Unable to connect to domain. Please contact us at support@vendor.example for more information.", Toast.LENGTH_LONG).show();
   }

   @Override
   public void successCallback() {
      LoginHelper.checkLoginTypeAndStart(this.owner.activity);
   }
}
