/*
 * Ends a guest login. On success and on failure alike it starts CometChatActivity with the
 * clear-task and clear-top flags, then finishes the login activity, so the user moves on either
 * way. The failure path also logs an error first.
 */
package com.solberix.activities;

import android.content.Intent;

import com.solberix.interfaces.CometchatCallbacks;
import com.solberix.utils.Logger;

class GuestLoginCallback
implements CometchatCallbacks {
   final GuestLoginHandler owner;

   GuestLoginCallback(GuestLoginHandler guestLoginHandler) {
      this.owner = guestLoginHandler;
   }

   @Override
   public void failCallback() {
      Logger.error("JSONPhp not found");
      Intent intent = new Intent(this.owner.owner.activity, CometChatActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      this.owner.owner.activity.startActivity(intent);
      // Re-enables the submit button that UrlSubmitClickListener disabled while the guest request
      // was pending.
      this.owner.owner.activity.submitButton.setEnabled(true);
      this.owner.owner.activity.finish();
      this.owner.owner.activity.resetLoading();
   }

   @Override
   public void successCallback() {
      Intent intent = new Intent(this.owner.owner.activity, CometChatActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      this.owner.owner.activity.startActivity(intent);
      this.owner.owner.activity.finish();
      this.owner.owner.activity.resetLoading();
   }
}
