package com.solberix.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;
import com.solberix.factories.LocalStorageFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * A contact of the signed-in user as the chat site lists them (read from its answer with Gson),
 * stored in the app's database.
 */
public class Buddy {
   /**
    * buddy_id is the primary key, so save() overwrites the row of a buddy with the same id instead
    * of adding another.
    */
   public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS buddy (buddy_id INTEGER PRIMARY KEY,"
         + " name TEXT, status_message TEXT, status TEXT, avatar_url TEXT, unread_count INTEGER)";

   /**
    * 0 when the answer has no id.
    */
   @SerializedName("id")
   public long buddyId;
   /**
    * A key missing from the answer leaves these defaults in place.
    */
   @SerializedName("name")
   public String name = "";
   @SerializedName("status_message")
   public String statusMessage = "";
   /** available, away, busy, offline or invisible. */
   @SerializedName("status")
   public String status = "offline";
   /** Null when the buddy has no avatar. */
   @SerializedName("avatar")
   public String avatarURL;
   @SerializedName("unread")
   public int unreadCount;

   /** Stores this buddy, in place of the one stored with its id. */
   public long save() {
      ContentValues values = new ContentValues();
      values.put("buddy_id", this.buddyId);
      values.put("name", this.name);
      values.put("status_message", this.statusMessage);
      values.put("status", this.status);
      values.put("avatar_url", this.avatarURL);
      values.put("unread_count", this.unreadCount);
      // replace() is INSERT OR REPLACE; it returns the new row id, or -1 on error.
      return LocalStorageFactory.getDatabase().replace("buddy", null, values);
   }

   /** The stored buddies by name. */
   public static List<Buddy> getAll() {
      List<Buddy> buddies = new ArrayList<>();
      try (Cursor cursor = LocalStorageFactory.getDatabase().query("buddy", null, null, null, null, null,
            "name COLLATE NOCASE")) {
         while (cursor.moveToNext()) {
            Buddy buddy = new Buddy();
            buddy.buddyId = cursor.getLong(cursor.getColumnIndexOrThrow("buddy_id"));
            buddy.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            buddy.statusMessage = cursor.getString(cursor.getColumnIndexOrThrow("status_message"));
            buddy.status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
            // A stored NULL comes back as null, keeping "no avatar" intact.
            buddy.avatarURL = cursor.getString(cursor.getColumnIndexOrThrow("avatar_url"));
            buddy.unreadCount = cursor.getInt(cursor.getColumnIndexOrThrow("unread_count"));
            buddies.add(buddy);
         }
      }
      return buddies;
   }

   public static void deleteAll() {
      LocalStorageFactory.getDatabase().delete("buddy", null, null);
   }
}
