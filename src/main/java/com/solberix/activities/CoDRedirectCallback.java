/*
 * Handles the result of a check on a redirect URL. On failure it marks the URL field with an error
 * and re-enables the form. On success it opens CoDLoginActivity with the stored URL. The activity
 * is reached through three owner hops from the DomainRedirectHandler passed in.
 */
package com.solberix.activities;

import android.content.Intent;

import com.solberix.interfaces.CometchatCallbacks;

class CoDRedirectCallback
implements CometchatCallbacks {
   final String url;
   final DomainRedirectHandler owner;

   CoDRedirectCallback(DomainRedirectHandler domainRedirectHandler, String redirectUrl) {
      this.owner = domainRedirectHandler;
      this.url = redirectUrl;
   }

   @Override
   public void failCallback() {
      this.owner.owner.owner.activity.urlInput.setError("CometChat was not found on this website. Please check the URL.");
      this.owner.owner.owner.activity.urlInput.setEnabled(true);
      this.owner.owner.owner.activity.submitButton.setEnabled(true);
      this.owner.owner.owner.activity.resetLoading();
   }

   @Override
   public void successCallback() {
      Intent intent = new Intent(this.owner.owner.owner.activity.getApplicationContext(), CoDLoginActivity.class);
      intent.putExtra("Url", this.url);
      // The start goes through the application context rather than an activity, which Android only
      // allows with the new-task flag.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      this.owner.owner.owner.activity.getApplicationContext().startActivity(intent);
      this.owner.owner.owner.activity.urlInput.setEnabled(true);
      this.owner.owner.owner.activity.resetLoading();
   }
}
