/*
 * Closes the login error dialog built in LoginResponseCallback by cancelling it when its OK button
 * is pressed.
 */
package com.solberix.activities;

import android.content.DialogInterface;

class ConfirmDismissListener
implements DialogInterface.OnClickListener {
   final LoginResponseCallback owner;

   ConfirmDismissListener(LoginResponseCallback loginResponseCallback) {
      this.owner = loginResponseCallback;
   }

   @Override
   public void onClick(DialogInterface dialogInterface, int which) {
      dialogInterface.cancel();
   }
}
