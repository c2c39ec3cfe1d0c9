package com.solberix.activities;

import com.solberix.helpers.PreferenceHelper;
import com.solberix.interfaces.VolleyAjaxCallbacks;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a site's answer to the domain check: a site that runs the chat becomes the current site
 * and its settings are loaded; a site whose chat has moved is followed to its new address.
 */
class DomainCheckHandler
implements VolleyAjaxCallbacks {
   final UrlSubmitClickListener owner;

   DomainCheckHandler(UrlSubmitClickListener urlSubmitClickListener) {
      this.owner = urlSubmitClickListener;
   }

   @Override
   public void successCallback(String response) {
      try {
         JSONObject responseJson = new JSONObject(response);
         // A moved chat is followed instead of using this address; the new address is checked
         // again.
         if (responseJson.has("redirect")) {
            new DomainRedirectHandler(this, responseJson.getString("redirect")).check();
            return;
         }
         // The site is saved before its settings are searched, and stays saved if that search
         // fails.
         useSite(this.owner.activity.url, responseJson.getString("folder"));
         PreferenceHelper.searchJsonPhp(new DomainCheckCallback(this));
      }
      catch (JSONException e) {
         this.failCallback(response, false);
      }
   }

   @Override
   public void failCallback(String response, boolean noInternet) {
      // Any failure, unreadable answers included, takes the same path as a failed settings search.
      new DomainCheckCallback(this).failCallback();
   }

   /** Makes the site at this address, with the chat in this folder of it, the current site. */
   static void useSite(String url, String folder) {
      PreferenceHelper.save("BASE_URL", url);
      PreferenceHelper.save("COMETCHAT_FOLDER", folder);
      // Choosing a site by address ends demo mode.
      PreferenceHelper.save("LOGGED_IN_AS_DEMO", "0");
   }
}
