package com.solberix.utils;

import java.util.Locale;

/**
 * Small conversions that the app's screens share.
 */
public class CommonUtils {
   /** A clip's length or position in milliseconds as minutes and seconds, "mm:ss". */
   public static String convertTimeStampToDurationTime(long millis) {
      long seconds = millis / 1000;
      return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
   }
}
