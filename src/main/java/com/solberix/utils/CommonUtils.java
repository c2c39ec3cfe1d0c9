package com.solberix.utils;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.solberix.helpers.PreferenceHelper;
import com.solberix.helpers.VolleyHelper;
import com.solberix.interfaces.VolleyAjaxCallbacks;
import com.solberix.jsonphp.Config;
import com.solberix.jsonphp.JsonPhp;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * Small conversions that the app's screens share, and the translation of messages.
 */
public class CommonUtils {
   /** A clip's length or position in milliseconds as minutes and seconds, "mm:ss". */
   public static String convertTimeStampToDurationTime(long millis) {
      // Integer division drops the rest: 125999 ms gives "02:05"; minutes don't wrap, so 3600000
      // ms gives "60:00".
      long seconds = millis / 1000;
      return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
   }

   /**
    * Asks the site's translation service (jsonphp config rtt_url, with its key rtt_key) for the text
    * in the user's language (pref SELECTED_LANGUAGE_ONO); the callbacks get the translated text.
    */
   public static void translateMessage(String text, final VolleyAjaxCallbacks callbacks) {
      Config config = JsonPhp.getInstance().getConfig();
      // appendQueryParameter encodes each value, so text with spaces or "&" arrives intact.
      String url = Uri.parse(config.getRttUrl()).buildUpon().appendQueryParameter("key", config.getRttKey())
            .appendQueryParameter("target", PreferenceHelper.get("SELECTED_LANGUAGE_ONO"))
            .appendQueryParameter("q", text).build().toString();
      VolleyHelper.queue(PreferenceHelper.getContext()).add(new StringRequest(Request.Method.GET, url, response -> {
         try {
            callbacks.successCallback(new JSONObject(response).getString("translatedText"));
         }
         catch (JSONException e) {
            // A reply that isn't JSON with translatedText reaches failCallback with its raw body
            // and false.
            callbacks.failCallback(response, false);
         }
      }, error -> callbacks.failCallback("", error.networkResponse == null)));
   }
}
