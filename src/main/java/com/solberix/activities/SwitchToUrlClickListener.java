/*
 * Switches the URL initializer screen to mode 1, hides the hint view and shows the URL form.
 * UrlSubmitClickListener reads the same mode to treat the input as a site URL.
 */
package com.solberix.activities;

import android.view.View;

class SwitchToUrlClickListener
implements View.OnClickListener {
   final UrlInitializerActivity activity;

   SwitchToUrlClickListener(UrlInitializerActivity urlInitializerActivity) {
      this.activity = urlInitializerActivity;
   }

   @Override
   public void onClick(View view) {
      this.activity.mode = 1;
      // A failure while hiding the hint is printed and does not stop the form from being shown.
      try {
         this.activity.hintView.setAnimation(null);
         this.activity.hintView.setVisibility(View.INVISIBLE);
      }
      catch (Exception e) {
         e.printStackTrace();
      }
      this.activity.showUrlForm();
   }
}
