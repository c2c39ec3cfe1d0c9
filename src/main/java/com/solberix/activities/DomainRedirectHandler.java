package com.solberix.activities;

import android.app.AlertDialog;

import com.solberix.helpers.LoginHelper;
import com.solberix.helpers.PreferenceHelper;
import com.solberix.interfaces.VolleyAjaxCallbacks;
import com.wespeek.chat.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Follows a site whose chat has moved: checks the new address, makes it the current site and
 * loads its settings before its sign-in page opens; a new address that doesn't run the chat gets
 * an error dialog.
 */
class DomainRedirectHandler
implements VolleyAjaxCallbacks {
   final DomainCheckHandler owner;
   final String url;

   DomainRedirectHandler(DomainCheckHandler domainCheckHandler, String redirectUrl) {
      this.owner = domainCheckHandler;
      this.url = redirectUrl;
   }

   void check() {
      // The new address gets the same domain check, with this handler reading its answer.
      LoginHelper.checkDomain(this.owner.owner.activity, this.url, this);
   }

   @Override
   public void successCallback(String response) {
      try {
         // The redirect target, not the typed address, becomes the current site.
         DomainCheckHandler.useSite(this.url, new JSONObject(response).getString("folder"));
         PreferenceHelper.searchJsonPhp(new CoDRedirectCallback(this, this.url));
      }
      catch (JSONException e) {
         this.failCallback(response, false);
      }
   }

   @Override
   public void failCallback(String response, boolean noInternet) {
      UrlInitializerActivity activity = this.owner.owner.activity;
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setTitle(R.string.error);
      builder.setMessage(activity.getString(R.string.redirect_failed, this.url));
      builder.setPositiveButton(R.string.ok, new ErrorDismissListener(this));
      builder.show();
      new CoDRedirectCallback(this, this.url).failCallback();
   }
}
