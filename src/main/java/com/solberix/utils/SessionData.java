package com.solberix.utils;

/**
 * What the app knows of the signed-in session while it runs.
 */
public class SessionData {
   private static final SessionData INSTANCE = new SessionData();
   private String baseData = "";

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
}
