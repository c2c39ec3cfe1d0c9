/*
 * Handles the reply to one unblock request. A JSON reply whose "result" equals "0" shows the
 * success message held by UnblockSubmitClickListener as a short toast.
 */
package com.solberix.activities;

import android.widget.Toast;

import com.solberix.interfaces.VolleyAjaxCallbacks;

import org.json.JSONObject;

class UnblockResultCallback
implements VolleyAjaxCallbacks {
   final UnblockSubmitClickListener owner;

   UnblockResultCallback(UnblockSubmitClickListener unblockSubmitClickListener) {
      this.owner = unblockSubmitClickListener;
   }

   @Override
   public void failCallback(String response, boolean noInternet) {
   }

   @Override
   public void successCallback(String response) {
      try {
         // A reply that is not JSON or lacks "result" throws and lands in the catch, which only
         // prints the trace.
         if (new JSONObject(response).getString("result").equals("0")) {
            Toast.makeText(this.owner.activity.getApplicationContext(), this.owner.successMessage, Toast.LENGTH_SHORT).show();
            return;
         }
      }
      catch (Exception e) {
         e.printStackTrace();
         return;
      }
   }
}
