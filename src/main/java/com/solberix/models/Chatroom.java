package com.solberix.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;
import com.solberix.factories.LocalStorageFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * A chatroom as the chat site lists it (read from its answer with Gson), stored in the app's
 * database.
 */
public class Chatroom {
   /**
    * chatroom_id is the primary key, so save() overwrites a room with the same id.
    */
   public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS chatroom (chatroom_id INTEGER PRIMARY KEY,"
         + " name TEXT, type INTEGER, online_count INTEGER, unread_count INTEGER)";

   @SerializedName("id")
   public long chatroomId;
   @SerializedName("name")
   public String name = "";
   /** 1 for a room with a password, 0 for an open one. */
   @SerializedName("type")
   public int type;
   @SerializedName("online")
   public int onlineCount;
   @SerializedName("unread")
   public int unreadCount;

   /** Stores this room, in place of the one stored with its id. */
   public long save() {
      ContentValues values = new ContentValues();
      values.put("chatroom_id", this.chatroomId);
      values.put("name", this.name);
      values.put("type", this.type);
      values.put("online_count", this.onlineCount);
      values.put("unread_count", this.unreadCount);
      // INSERT OR REPLACE; it returns the row id, or -1 on error.
      return LocalStorageFactory.getDatabase().replace("chatroom", null, values);
   }

   /** The stored rooms by name. */
   public static List<Chatroom> getAll() {
      List<Chatroom> chatrooms = new ArrayList<>();
      try (Cursor cursor = LocalStorageFactory.getDatabase().query("chatroom", null, null, null, null, null,
            "name COLLATE NOCASE")) {
         while (cursor.moveToNext()) {
            Chatroom chatroom = new Chatroom();
            chatroom.chatroomId = cursor.getLong(cursor.getColumnIndexOrThrow("chatroom_id"));
            chatroom.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            chatroom.type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
            chatroom.onlineCount = cursor.getInt(cursor.getColumnIndexOrThrow("online_count"));
            chatroom.unreadCount = cursor.getInt(cursor.getColumnIndexOrThrow("unread_count"));
            chatrooms.add(chatroom);
         }
      }
      return chatrooms;
   }

   public static void deleteAll() {
      LocalStorageFactory.getDatabase().delete("chatroom", null, null);
   }
}
