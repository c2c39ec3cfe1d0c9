/*
 * Continues after LoginResponseCallback. On success it opens CoDLoginActivity with the redirect
 * URL as the "Url" extra; on failure it shows a long toast.
 */
package com.solberix.activities;

import android.content.Intent;
import android.widget.Toast;

import com.solberix.interfaces.CometchatCallbacks;

class RedirectCallback
implements CometchatCallbacks {
   /**
    * Null when the login reply had no redirect_url, and passed on to the extra unchanged.
    */
   final String url;
   final LoginResponseCallback owner;

   RedirectCallback(LoginResponseCallback loginResponseCallback, String redirectUrl) {
      this.owner = loginResponseCallback;
      this.url = redirectUrl;
   }

   @Override
   public void failCallback() {
      Toast.makeText(this.owner.owner.activity, "Unable to connect to domain. Please contact us at support@vendor.example for more information.", Toast.LENGTH_LONG).show();
   }

   @Override
   public void successCallback() {
      Intent intent = new Intent(this.owner.owner.activity.getApplicationContext(), CoDLoginActivity.class);
      intent.putExtra("Url", this.url);
      // Required because the start goes through the application context, not an activity.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      this.owner.owner.activity.getApplicationContext().startActivity(intent);
   }
}
