/*
 * Parses the server's reply to a login request. A reply holding a "failed" object shows a modal
 * error dialog. Otherwise the "success" object yields an optional redirect URL, and
 * PreferenceHelper.searchJsonPhp continues with a RedirectCallback. Parse errors are only printed.
 */
package com.solberix.activities;

import android.app.AlertDialog;
import android.net.Uri;

import com.solberix.factories.URLFactory;
import com.solberix.helpers.PreferenceHelper;
import com.solberix.interfaces.VolleyAjaxCallbacks;
import com.solberix.utils.Logger;

import org.json.JSONObject;

class LoginResponseCallback
implements VolleyAjaxCallbacks {
   final LoginHandler owner;

   LoginResponseCallback(LoginHandler loginHandler) {
      this.owner = loginHandler;
   }

   @Override
   public void successCallback(String response) {
      try {
         JSONObject responseJson = new JSONObject(response);
         if (responseJson.has("failed")) {
            JSONObject failedJson = responseJson.getJSONObject("failed");
            String message = failedJson.has("message") ? failedJson.getString("message") : "Error Message";
            AlertDialog.Builder builder = new AlertDialog.Builder(this.owner.activity);
            builder.setTitle("Error");
            builder.setMessage(message);
            // Not cancelable, so the dialog closes only through its OK button and
            // ConfirmDismissListener.
            builder.setCancelable(false);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setNegativeButton("OK", new ConfirmDismissListener(this));
            builder.show();
            return;
         }
         JSONObject successJson = responseJson.getJSONObject("success");
         String redirectUrl = null;
         if (successJson.has("redirect_url")) {
            redirectUrl = Uri.parse(URLFactory.getBaseURL()).getScheme() + "://" + successJson.getString("redirect_url");
         }
         PreferenceHelper.searchJsonPhp(new RedirectCallback(this, redirectUrl));
         return;
      }
      catch (Exception e) {
         e.printStackTrace();
         return;
      }
   }

   @Override
   public void failCallback(String response, boolean noInternet) {
      // Any request failure only logs this fixed text.
      Logger.error("No Internet");
   }
}
