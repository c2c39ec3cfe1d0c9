package com.solberix.factories;

import com.solberix.helpers.PreferenceHelper;

/**
 * Addresses of the chat site's API: the site's address (pref BASE_URL), then the folder the chat
 * lives in (pref COMETCHAT_FOLDER), then the call.
 */
public class URLFactory {
   /**
    * A slash is added to BASE_URL only when it lacks one. COMETCHAT_FOLDER is added as saved, so
    * it must end in "/" for the calls below. For example, base "x" and folder "f/" give "x/f/".
    */
   public static String getBaseURL() {
      String base = PreferenceHelper.get("BASE_URL");
      return (base.endsWith("/") ? base : base + "/") + PreferenceHelper.get("COMETCHAT_FOLDER");
   }

   /** Where the site at this address says whether, where and how it runs the chat. */
   public static String getDomainCheckURL(String siteUrl) {
      // siteUrl is used as given, without the slash check of getBaseURL, so it must already end in
      // "/".
      return siteUrl + "api/check";
   }

   /**
    * Each call below builds on getBaseURL at the time it is called, so a change of site or folder
    * takes effect at once. Nothing is cached.
    */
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

   // Unblock users, broadcast message and settings
   public static String getBlockedUsersURL() {
      return getBaseURL() + "api/blockedusers";
   }

   public static String getUnblockUserURL() {
      return getBaseURL() + "api/unblock";
   }

   public static String getBroadcastMessageURL() {
      return getBaseURL() + "api/broadcast";
   }

   /** The signed-in user's own profile: name, status, status message and avatar. */
   public static String getProfileURL() {
      return getBaseURL() + "api/profile";
   }

   public static String getChangeNameURL() {
      return getBaseURL() + "api/changename";
   }

   public static String getStatusMessageURL() {
      return getBaseURL() + "api/statusmessage";
   }

   public static String getAvatarUploadURL() {
      return getBaseURL() + "api/avatar";
   }

   /** Sends a message to a user; with a "status" parameter it sets the sender's status. */
   public static String getSendOneToOneMessageURL() {
      return getBaseURL() + "api/sendmessage";
   }

   public static String getJoinChatroomURL() {
      return getBaseURL() + "api/joinchatroom";
   }

   public static String getChatroomMessagesURL() {
      return getBaseURL() + "api/chatroommessages";
   }

   public static String getSendChatroomMessageURL() {
      return getBaseURL() + "api/sendchatroommessage";
   }

   public static String getChatroomMembersURL() {
      return getBaseURL() + "api/chatroommembers";
   }

   public static String getOneToOneHistoryURL() {
      return getBaseURL() + "api/history";
   }
}
