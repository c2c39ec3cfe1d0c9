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
      intent.addFlags(32768);
      intent.addFlags(67108864);
      this.owner.owner.activity.startActivity(intent);
      this.owner.owner.activity.submitButton.setEnabled(true);
      this.owner.owner.activity.finish();
      this.owner.owner.activity.resetLoading();
   }

   @Override
   public void successCallback() {
      Intent intent = new Intent(this.owner.owner.activity, CometChatActivity.class);
      intent.addFlags(32768);
      intent.addFlags(67108864);
      this.owner.owner.activity.startActivity(intent);
      this.owner.owner.activity.finish();
      this.owner.owner.activity.resetLoading();
   }
}
