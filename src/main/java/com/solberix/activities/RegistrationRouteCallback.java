/*
 * Picks the screen to open once login setup succeeds. Routing by the saved REGISTRATION_STATUS
 * happens only in a white-labelled build whose mobile config sets the phone number option to "1"
 * or "2". Otherwise LoginHelper picks the start screen. Either way the progress bar is hidden and
 * this activity finished. A failure instead shows a toast and hides the bar, leaving the activity
 * open.
 */
package com.solberix.activities;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.solberix.helpers.LoginHelper;
import com.solberix.helpers.PreferenceHelper;
import com.solberix.interfaces.CometchatCallbacks;
import com.solberix.jsonphp.JsonPhp;
import com.solberix.jsonphp.MobileConfig;
import com.solberix.utils.LocalConfig;

class RegistrationRouteCallback
implements CometchatCallbacks {
   final LoginHandler owner;

   RegistrationRouteCallback(LoginHandler loginHandler) {
      this.owner = loginHandler;
   }

   @Override
   public void failCallback() {
      Toast.makeText(this.owner.activity, "Unable to connect to domain. Please contact us at support@vendor.example for more information.", Toast.LENGTH_LONG).show();
      this.owner.progressBar.setVisibility(View.INVISIBLE);
   }

   @Override
   public void successCallback() {
      // Stays false unless both checks below pass, so a null config or any other option value
      // leads to the LoginHelper branch.
      boolean phoneNumberEnabled = false;
      if (LocalConfig.isWhiteLabelled()) {
         MobileConfig mobileConfig = JsonPhp.getInstance().getMobileConfig();
         if (mobileConfig != null && ("1".equals(mobileConfig.getPhoneNumberEnabled())
               || "2".equals(mobileConfig.getPhoneNumberEnabled()))) {
            phoneNumberEnabled = true;
         }
      }
      if (phoneNumberEnabled) {
         // The status decides the screen: "1" opens VerificationActivity and "2" opens
         // CreateProfileActivity with the saved TEMP_ID. "3" opens CometChatActivity, and a
         // missing or other value such as "4" opens PhoneNumberActivity.
         if ("1".equals(PreferenceHelper.get("REGISTRATION_STATUS"))) {
            Intent intent = new Intent(this.owner.activity.getApplicationContext(), VerificationActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.owner.activity.startActivity(intent);
         } else if ("2".equals(PreferenceHelper.get("REGISTRATION_STATUS"))) {
            Intent intent = new Intent(this.owner.activity.getApplicationContext(), CreateProfileActivity.class);
            intent.putExtra("TEMP_ID", PreferenceHelper.get("TEMP_ID"));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.owner.activity.startActivity(intent);
         } else if ("3".equals(PreferenceHelper.get("REGISTRATION_STATUS"))) {
            Intent intent = new Intent(this.owner.activity.getApplicationContext(), CometChatActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Of the four branches, only this one also adds the new-task flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.owner.activity.startActivity(intent);
         } else {
            Intent intent = new Intent(this.owner.activity.getApplicationContext(), PhoneNumberActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.owner.activity.startActivity(intent);
         }
      } else {
         LoginHelper.checkLoginTypeAndStart(this.owner.activity);
      }
      // Runs after every success branch, so the bar is hidden and this screen closed whichever
      // target was started.
      this.owner.progressBar.setVisibility(View.INVISIBLE);
      this.owner.activity.finish();
   }
}
