package com.solberix.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;
import com.solberix.factories.LocalStorageFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * A message said in a chatroom, as the chat site hands out the room's history (read from its
 * answer with Gson), stored in the app's database. A message that carries a file holds its
 * address: the text of a picture, clip or document; imageUrl of a video, whose text is the stored
 * copy once it is fetched.
 */
public class ChatroomMessage {
   /**
    * The key is room plus number, so the same number in two rooms makes two rows, and saving a
    * message again replaces its row.
    */
   public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS chatroom_message (chatroom_id INTEGER,"
         + " remote_id INTEGER, sender TEXT, message TEXT, type TEXT, image_url TEXT, sent INTEGER,"
         + " PRIMARY KEY (chatroom_id, remote_id))";
   public static final String TEXT = "0";
   public static final String IMAGE = "1";
   public static final String AUDIO = "2";
   public static final String FILE = "3";
   public static final String VIDEO = "4";
   /** A video being fetched. */
   public static final String DOWNLOADING = "10";

   /**
    * Not in the site's answer; set it before save(), or the message is stored under room 0.
    */
   public long chatroomId;
   /** The message's number in its room on the site. */
   @SerializedName("id")
   public Long remoteId;
   @SerializedName("from")
   public String from = "";
   @SerializedName("message")
   public String message = "";
   @SerializedName("type")
   public String type = TEXT;
   @SerializedName("image_url")
   public String imageUrl;
   /** When it was sent (seconds). */
   @SerializedName("sent")
   public long sent;

   /** Stores this message, in place of the one stored with its room and number. */
   public long save() {
      ContentValues values = new ContentValues();
      values.put("chatroom_id", this.chatroomId);
      values.put("remote_id", this.remoteId);
      values.put("sender", this.from);
      values.put("message", this.message);
      values.put("type", this.type);
      values.put("image_url", this.imageUrl);
      values.put("sent", this.sent);
      return LocalStorageFactory.getDatabase().replace("chatroom_message", null, values);
   }

   /** The stored messages of this room, oldest first. */
   public static List<ChatroomMessage> getAllMessages(long chatroomId) {
      // Sorted by the site's number, so oldest first holds as long as numbers rise in the order
      // messages are said.
      return query("chatroom_id = ?", String.valueOf(chatroomId));
   }

   /** The stored message of this room with this number, or null. */
   public static ChatroomMessage get(long chatroomId, long remoteId) {
      List<ChatroomMessage> found = query("chatroom_id = ? AND remote_id = ?", String.valueOf(chatroomId),
            String.valueOf(remoteId));
      return found.isEmpty() ? null : found.get(0);
   }

   /** The stored room message with this number whose video is at this address, or null. */
   public static ChatroomMessage get(long remoteId, String imageUrl) {
      // Not limited to one room: if two rooms hold the same number and address, the first row
      // found is taken.
      List<ChatroomMessage> found = query("remote_id = ? AND image_url = ?", String.valueOf(remoteId), imageUrl);
      return found.isEmpty() ? null : found.get(0);
   }

   private static List<ChatroomMessage> query(String selection, String... args) {
      List<ChatroomMessage> messages = new ArrayList<>();
      try (Cursor cursor = LocalStorageFactory.getDatabase().query("chatroom_message", null, selection, args, null,
            null, "remote_id")) {
         while (cursor.moveToNext()) {
            ChatroomMessage message = new ChatroomMessage();
            message.chatroomId = cursor.getLong(cursor.getColumnIndexOrThrow("chatroom_id"));
            message.remoteId = cursor.getLong(cursor.getColumnIndexOrThrow("remote_id"));
            message.from = cursor.getString(cursor.getColumnIndexOrThrow("sender"));
            message.message = cursor.getString(cursor.getColumnIndexOrThrow("message"));
            message.type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
            message.imageUrl = cursor.getString(cursor.getColumnIndexOrThrow("image_url"));
            message.sent = cursor.getLong(cursor.getColumnIndexOrThrow("sent"));
            messages.add(message);
         }
      }
      return messages;
   }
}
