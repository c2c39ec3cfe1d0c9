package com.solberix.factories;

import com.solberix.helpers.PreferenceHelper;

/**
 * Addresses of the chat site's API: the site's address (pref BASE_URL), then the folder the chat
 * lives in (pref COMETCHAT_FOLDER), then the call.
 */
public class URLFactory {
   public static String getBaseURL() {
      String base = PreferenceHelper.get("BASE_URL");
      return (base.endsWith("/") ? base : base + "/") + PreferenceHelper.get("COMETCHAT_FOLDER");
   }

   /** Where the site at this address says whether, where and how it runs the chat. */
   public static String getDomainCheckURL(String siteUrl) {
      return siteUrl + "api/check";
   }

   public static String getJsonPhpURL() {
      return getBaseURL() + "api/jsonphp";
   }

   public static String getLoginTypeURL() {
      return getBaseURL() + "api/logintype";
   }

   public static String getLoginURL() {
      return getBaseURL() + "api/login";
   }

   public static String getBuddyListURL() {
      return getBaseURL() + "api/buddylist";
   }

   public static String getChatroomListURL() {
      return getBaseURL() + "api/chatroomlist";
   }

   public static String getAnnouncementsURL() {
      return getBaseURL() + "api/announcements";
   }

   public static String getSendOneToOneMessageURL() {
      return getBaseURL() + "api/sendmessage";
   }

   public static String getOneToOneHistoryURL() {
      return getBaseURL() + "api/history";
   }

   public static String getJoinChatroomURL() {
      return getBaseURL() + "api/joinchatroom";
   }
}
