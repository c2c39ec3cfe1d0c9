package com.solberix.utils;

/**
 * What the app knows of the signed-in session while it runs.
 */
public class SessionData {
   private static final SessionData INSTANCE = new SessionData();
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

   /** Whether a chatroom's news has come in that no open room has shown yet. */
   public void setChatroomBroadcastMissed(boolean chatroomBroadcastMissed) {
      this.chatroomBroadcastMissed = chatroomBroadcastMissed;
   }
}
