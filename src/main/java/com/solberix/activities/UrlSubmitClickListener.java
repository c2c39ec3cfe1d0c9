/*
 * Handles the URL initializer's submit button in two modes. In mode 1 the typed site URL is
 * normalized, saved as INITIAL_URL and checked through LoginHelper with a DomainCheckHandler. Any
 * other mode treats the text as a guest name and sends a guest login with a GuestLoginHandler.
 * Both paths lock the form and spin the progress view while waiting. Empty input instead sets an
 * error on the field and resets loading.
 */
package com.solberix.activities;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.solberix.factories.URLFactory;
import com.solberix.helpers.LoginHelper;
import com.solberix.helpers.PreferenceHelper;
import com.solberix.helpers.VolleyHelper;
import com.solberix.utils.SessionData;

class UrlSubmitClickListener
implements View.OnClickListener {
   final UrlInitializerActivity activity;

   UrlSubmitClickListener(UrlInitializerActivity urlInitializerActivity) {
      this.activity = urlInitializerActivity;
   }

   @Override
   public void onClick(View view) {
      InputMethodManager inputMethodManager = (InputMethodManager)this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
      inputMethodManager.hideSoftInputFromWindow(this.activity.submitButton.getApplicationWindowToken(), 0);
      if (this.activity.mode != 1) {
         // guest login against the demo server
         PreferenceHelper.save("BASE_URL", "http://demo.example");
         PreferenceHelper.save("COMETCHAT_FOLDER", "");
         PreferenceHelper.save("LOGGED_IN_AS_DEMO", "1");
         String guestName = this.activity.urlInput.getText().toString().trim();
         if (TextUtils.isEmpty(guestName)) {
            // Prefers the config's own text for an empty guest name, falling back to a fixed
            // message when the config or its entry is missing.
            if (this.activity.guestConfig != null && this.activity.guestConfig.get149() != null) {
               this.activity.urlInput.setError(this.activity.guestConfig.get149());
            } else {
               this.activity.urlInput.setError("Please enter guest name");
            }
            this.activity.resetLoading();
            return;
         }
         this.activity.progressView.setVisibility(View.VISIBLE);
         this.activity.progressView.spin();
         inputMethodManager.hideSoftInputFromWindow(this.activity.submitButton.getApplicationWindowToken(), 0);
         this.activity.submitButton.setEnabled(false);
         VolleyHelper volleyHelper = new VolleyHelper(this.activity.getApplicationContext(), URLFactory.getLoginURL(), new GuestLoginHandler(this, guestName));
         // Clears the stored base data, both in the session and in preferences, before the guest
         // request is sent.
         SessionData.getInstance().setBaseData("");
         PreferenceHelper.save("BASE_DATA", "");
         volleyHelper.addNameValuePair("username", guestName);
         volleyHelper.addNameValuePair("password", UrlInitializerActivity.guestPassword);
         volleyHelper.addNameValuePair("guest_login", "1");
         volleyHelper.sendAjax();
         return;
      }
      this.activity.url = this.activity.urlInput.getText().toString().trim();
      this.activity.urlInput.setError(null);
      if (!TextUtils.isEmpty(this.activity.url)) {
         if (!this.activity.url.endsWith("/")) {
            this.activity.url += "/";
         }
         // Uses contains rather than startsWith, so a scheme anywhere in the text counts as
         // present.
         if (!this.activity.url.contains("http://") && !this.activity.url.contains("https://")) {
            this.activity.url = "http://" + this.activity.url;
         }
         PreferenceHelper.save("INITIAL_URL", this.activity.url);
         this.activity.submitButton.setEnabled(false);
         LoginHelper.checkDomain(this.activity, this.activity.url, new DomainCheckHandler(this));
         this.activity.progressView.setVisibility(View.VISIBLE);
         this.activity.progressView.spin();
         this.activity.urlInput.setEnabled(false);
         return;
      }
      // For an empty URL, shows the loaded config's message when there is one, otherwise a fixed
      // text.
      if (this.activity.config != null) {
         this.activity.urlInput.setError(this.activity.config.getMobile().get48());
      } else {
         this.activity.urlInput.setError("CometChat was not found on this website. Please check the URL.");
      }
      this.activity.resetLoading();
      this.activity.urlInput.requestFocus();
      this.activity.urlInput.setEnabled(true);
   }
}
