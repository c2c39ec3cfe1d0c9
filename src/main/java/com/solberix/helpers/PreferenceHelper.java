package com.solberix.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.solberix.factories.URLFactory;
import com.solberix.interfaces.CometchatCallbacks;
import com.solberix.interfaces.VolleyAjaxCallbacks;
import com.solberix.jsonphp.JsonPhp;

/**
 * The app's saved settings, one string per key, and the chat site's settings and language pack
 * ("jsonphp") kept among them.
 */
public class PreferenceHelper {
   private static Context context;

   /**
    * Must run before anything else here, since until then context is null and every get, save or
    * request fails.
    */
   public static void initialize(Context appContext) {
      // The application context is kept, so this static holds no activity. LocalStorageFactory
      // rebuilds its objects whenever this context changes.
      context = appContext.getApplicationContext();
   }

   /** The app's context, as handed over at start. */
   public static Context getContext() {
      return context;
   }

   private static SharedPreferences preferences() {
      return context.getSharedPreferences("wespeek", Context.MODE_PRIVATE);
   }

   /** The value saved under the key, or "" when there is none. */
   public static String get(String key) {
      return preferences().getString(key, "");
   }

   public static void save(String key, String value) {
      // apply writes in the background, yet a get right after it already sees the new value.
      preferences().edit().putString(key, value).apply();
   }

   /**
    * Loads the current site's settings and language pack, keeps them for {@link JsonPhp} and then
    * reports to the callbacks; an answer that can't be read counts as a failure.
    */
   public static void searchJsonPhp(final CometchatCallbacks callbacks) {
      new VolleyHelper(context, URLFactory.getJsonPhpURL(), new VolleyAjaxCallbacks() {
         @Override
         public void successCallback(String response) {
            JsonPhp jsonPhp = JsonPhp.parse(response);
            if (jsonPhp == null) {
               callbacks.failCallback();
               return;
            }
            // Saved only once it has parsed, so an unreadable answer leaves the last good pack in
            // place. The callbacks run after both saves.
            save("JSONPHP", response);
            save("VERSION_CODE_VALUE", jsonPhp.getVersionCode());
            callbacks.successCallback();
         }

         @Override
         public void failCallback(String response, boolean noInternet) {
            callbacks.failCallback();
         }
      }).sendAjax();
   }
}
