/*
 * Handles the answer to a guest sign-in started from UrlSubmitClickListener. A "failed" object
 * shows its message on the URL field. Otherwise success.basedata is kept in SessionData and
 * preferences, and GuestLoginCallback continues once the settings lookup ends.
 */
package com.solberix.activities;

import com.solberix.helpers.PreferenceHelper;
import com.solberix.interfaces.VolleyAjaxCallbacks;
import com.solberix.utils.SessionData;
import com.wespeek.chat.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the demo site's answer to a guest sign-in: keeps the session, then loads the site's
 * settings before the home screen opens; a refusal shows on the name field.
 */
class GuestLoginHandler
implements VolleyAjaxCallbacks {
   final UrlSubmitClickListener owner;
   final String guestName;

   GuestLoginHandler(UrlSubmitClickListener urlSubmitClickListener, String guestName) {
      this.owner = urlSubmitClickListener;
      this.guestName = guestName;
   }

   @Override
   public void successCallback(String response) {
      try {
         JSONObject responseJson = new JSONObject(response);
         // "failed" is checked first, so an answer that holds both keys counts as a refusal.
         if (responseJson.has("failed")) {
            this.refuse(responseJson.getJSONObject("failed").getString("message"));
            return;
         }
         String baseData = responseJson.getJSONObject("success").getString("basedata");
         SessionData.getInstance().setBaseData(baseData);
         PreferenceHelper.save("BASE_DATA", baseData);
         PreferenceHelper.searchJsonPhp(new GuestLoginCallback(this));
      }
      catch (JSONException e) {
         this.failCallback(response, false);
      }
   }

   @Override
   public void failCallback(String response, boolean noInternet) {
      this.refuse(this.owner.activity.getString(R.string.guest_login_failed));
   }

   /**
    * Every failure ends here: the error appears on the URL field, and submit is re-enabled with
    * loading reset so the user can try again.
    */
   private void refuse(String message) {
      this.owner.activity.urlInput.setError(message);
      this.owner.activity.submitButton.setEnabled(true);
      this.owner.activity.resetLoading();
   }
}
