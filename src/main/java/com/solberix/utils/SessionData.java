package com.solberix.utils;

/**
 * What the app knows of the signed-in session while it runs.
 */
public class SessionData {
   /**
    * Made when the class loads, one per process; nothing here outlives the process.
    */
   private static final SessionData INSTANCE = new SessionData();
   /**
    * Starts "", the signed-out value, so callers test for emptiness rather than null.
    */
   private String baseData = "";
   private boolean chatroomBroadcastMissed;

   public static SessionData getInstance() {
      return INSTANCE;
   }

   /** The session token that the site handed out at sign-in ("" when signed out). */
   public String getBaseData() {
      return this.baseData;
   }

   public void setBaseData(String baseData) {
      this.baseData = baseData;
   }

   // The signed-in user's profile as the settings change it
   private String name = "";
   private String avatarLink = "";
   /**
    * Starts "0": nothing to announce until it is set to "1".
    */
   private String userInfoHeartBeatFlag = "0";

   public void setName(String name) {
      this.name = name;
   }

   public String getAvatarLink() {
      return this.avatarLink;
   }

   public void setAvatarLink(String avatarLink) {
      this.avatarLink = avatarLink;
   }

   /** "1" when the user's name or status message changed since the others were last told. */
   public void setUserInfoHeartBeatFlag(String userInfoHeartBeatFlag) {
      this.userInfoHeartBeatFlag = userInfoHeartBeatFlag;
   }

   /** Whether a chatroom's news has come in that no open room has shown yet. */
   public void setChatroomBroadcastMissed(boolean chatroomBroadcastMissed) {
      this.chatroomBroadcastMissed = chatroomBroadcastMissed;
   }
}
