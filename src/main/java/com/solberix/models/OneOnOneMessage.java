package com.solberix.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.solberix.factories.LocalStorageFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * A message of a one-on-one chat, stored in the app's database. The site hands each message on as
 * text; a media message is a control message "CC^CONTROL_KIND^url" (kind AUDIO, IMAGE or VIDEO),
 * which is stored with its type: an audio clip or a video keeps its address in message, an image
 * in imageUrl, until it is downloaded.
 */
public class OneOnOneMessage {
   /**
    * _id is the app's own key; remote_id is not unique, so findByRemoteId() returns the first
    * match.
    */
   public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS one_on_one_message (_id INTEGER PRIMARY KEY"
         + " AUTOINCREMENT, remote_id INTEGER, buddy_id INTEGER, self INTEGER, message TEXT, image_url TEXT, type TEXT)";
   /** What marks a message that is not text to read. */
   public static final String CONTROL = "CC^CONTROL_";
   public static final String TEXT = "0";
   public static final String IMAGE = "1";
   public static final String AUDIO = "2";
   public static final String VIDEO = "3";
   /** Being downloaded (the download listeners set it). */
   public static final String DOWNLOADING = "10";
   /** Downloaded: message is the stored file. */
   public static final String IMAGE_STORED = "11";
   public static final String VIDEO_STORED = "12";

   public long id;
   /** The site's id of the message, 0 while it is being sent. */
   public long remoteId;
   public long buddyId;
   /** Sent by the signed-in user. */
   public boolean self;
   public String message = "";
   /**
    * Starts as "", not null, for text and media messages alike.
    */
   public String imageUrl = "";
   public String type = TEXT;

   /** A message as the site hands it on, typed by its text. */
   public static OneOnOneMessage fromSite(long remoteId, long buddyId, boolean self, String text) {
      OneOnOneMessage message = new OneOnOneMessage();
      message.remoteId = remoteId;
      message.buddyId = buddyId;
      message.self = self;
      message.message = text;
      // "CC^CONTROL_IMAGE^pic/a.jpg" gives ["IMAGE", "pic/a.jpg"]; limit 2 keeps any later '^'
      // inside the address. Text without the mark gives no parts, so it stays TEXT.
      String[] parts = text.startsWith(CONTROL) ? text.substring(CONTROL.length()).split("\\^", 2) : new String[0];
      // An unknown kind, or a control message without a second '^', is kept as TEXT with the full
      // text.
      if (parts.length == 2 && parts[0].equals("AUDIO")) {
         message.type = AUDIO;
         message.message = parts[1];
      } else if (parts.length == 2 && parts[0].equals("VIDEO")) {
         message.type = VIDEO;
         message.message = parts[1];
      } else if (parts.length == 2 && parts[0].equals("IMAGE")) {
         message.type = IMAGE;
         // Empty until the image is downloaded; VideoSharing then puts the stored file's path
         // here.
         message.message = "";
         message.imageUrl = parts[1];
      }
      return message;
   }

   /** Stores this message: a new one is added, one read from storage is changed. */
   public long save() {
      ContentValues values = new ContentValues();
      values.put("remote_id", this.remoteId);
      values.put("buddy_id", this.buddyId);
      values.put("self", this.self ? 1 : 0);
      values.put("message", this.message);
      values.put("image_url", this.imageUrl);
      values.put("type", this.type);
      // An id of 0 means the message was never stored; insert() returns the new _id.
      if (this.id == 0) {
         this.id = LocalStorageFactory.getDatabase().insert("one_on_one_message", null, values);
      } else {
         LocalStorageFactory.getDatabase().update("one_on_one_message", values, "_id = ?",
               new String[] { String.valueOf(this.id) });
      }
      return this.id;
   }

   /** The stored messages of the chat with this buddy, in the site's order, those being sent last. */
   public static List<OneOnOneMessage> getAllMessages(long buddyId) {
      return query("buddy_id = ?", String.valueOf(buddyId));
   }

   /** The stored message with this id of the site, or null. */
   public static OneOnOneMessage findByRemoteId(long remoteId) {
      List<OneOnOneMessage> found = query("remote_id = ?", String.valueOf(remoteId));
      return found.isEmpty() ? null : found.get(0);
   }

   private static List<OneOnOneMessage> query(String selection, String arg) {
      List<OneOnOneMessage> messages = new ArrayList<>();
      try (Cursor cursor = LocalStorageFactory.getDatabase().query("one_on_one_message", null, selection,
            new String[] { arg }, null, null, "remote_id = 0, remote_id, _id")) {
         while (cursor.moveToNext()) {
            OneOnOneMessage message = new OneOnOneMessage();
            message.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            message.remoteId = cursor.getLong(cursor.getColumnIndexOrThrow("remote_id"));
            message.buddyId = cursor.getLong(cursor.getColumnIndexOrThrow("buddy_id"));
            // self is stored as 1 or 0.
            message.self = cursor.getInt(cursor.getColumnIndexOrThrow("self")) == 1;
            message.message = cursor.getString(cursor.getColumnIndexOrThrow("message"));
            message.imageUrl = cursor.getString(cursor.getColumnIndexOrThrow("image_url"));
            message.type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
            messages.add(message);
         }
      }
      return messages;
   }
}
