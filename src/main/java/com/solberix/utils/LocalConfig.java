package com.solberix.utils;

import android.text.TextUtils;

/**
 * Settings fixed when the app is built. A white-labelled build is made for one chat site: it names
 * that site's address here and starts on it instead of asking for a site.
 */
public class LocalConfig {
   /** The address of the white-labelled build's chat site, or "" when the user picks the site. */
   public static String siteUrl = "";

   public static boolean isWhiteLabelled() {
      // Null counts as not white-labelled too, since TextUtils.isEmpty accepts null.
      return !TextUtils.isEmpty(siteUrl);
   }
}
