package com.solberix.utils;

/**
 * Small conversions the app's screens share.
 */
public class CommonUtils {
   /** Milliseconds of a clip as minutes and seconds, "mm:ss". */
   public static String convertTimeStampToDurationTime(long millis) {
      long seconds = millis / 1000;
      return String.format("%02d:%02d", seconds / 60, seconds % 60);
   }
}
