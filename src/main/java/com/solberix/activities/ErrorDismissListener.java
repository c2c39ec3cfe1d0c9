/*
 * Button listener that only cancels its dialog; the DomainRedirectHandler it is built with plays
 * no part in the click.
 */
package com.solberix.activities;

import android.content.DialogInterface;

class ErrorDismissListener
implements DialogInterface.OnClickListener {
   final DomainRedirectHandler owner;

   ErrorDismissListener(DomainRedirectHandler domainRedirectHandler) {
      this.owner = domainRedirectHandler;
   }

   @Override
   public void onClick(DialogInterface dialogInterface, int which) {
      dialogInterface.cancel();
   }
}
