package com.solberix.activities;

import android.view.View;

/**
 * Cancel button handler that hides the progress indicator and closes the unblock screen without
 * sending any request.
 */
class UnblockCancelClickListener
implements View.OnClickListener {
   final UnblockuserActivity activity;

   UnblockCancelClickListener(UnblockuserActivity unblockuserActivity) {
      this.activity = unblockuserActivity;
   }

   @Override
   public void onClick(View view) {
      this.activity.hideProgress();
      this.activity.finish();
   }
}
