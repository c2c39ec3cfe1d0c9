package com.solberix.factories;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solberix.helpers.PreferenceHelper;
import com.solberix.models.Buddy;
import com.solberix.models.Chatroom;
import com.solberix.models.ChatroomMessage;
import com.solberix.models.OneOnOneMessage;
import com.squareup.picasso.Picasso;

/**
 * What the app keeps on the device: the image loader with its caches (avatars) and the database
 * that the models are stored in, both made for the app's context and made again for a new one.
 */
public class LocalStorageFactory {
   /**
    * The context that the loader and the database were made for, compared by identity with the
    * app's current one.
    */
   private static Context context;
   private static Picasso picasso;
   private static Database database;

   public static synchronized Picasso getPicassoInstance() {
      follow();
      if (picasso == null) {
         picasso = new Picasso.Builder(context).build();
      }
      return picasso;
   }

   /**
    * getWritableDatabase opens the file on the first call after a change of context, and runs
    * onCreate or onUpgrade then.
    */
   public static synchronized SQLiteDatabase getDatabase() {
      follow();
      if (database == null) {
         database = new Database(context);
      }
      return database.getWritableDatabase();
   }

   /**
    * Drops both when the app's context has changed, closing the old database first, so neither
    * stays bound to an old context.
    */
   private static void follow() {
      Context appContext = PreferenceHelper.getContext();
      if (appContext != context) {
         if (database != null) {
            database.close();
         }
         picasso = null;
         database = null;
         context = appContext;
      }
   }

   /** The app's database: one table per stored model; a new version adds the new tables. */
   private static class Database extends SQLiteOpenHelper {
      private static final String[] TABLES = { Buddy.CREATE_TABLE, Chatroom.CREATE_TABLE,
            ChatroomMessage.CREATE_TABLE,
            OneOnOneMessage.CREATE_TABLE };

      Database(Context context) {
         // Version 2. Raising it makes onUpgrade run on devices that hold an older file.
         super(context, "wespeek.db", null, 2);
      }

      @Override
      public void onCreate(SQLiteDatabase db) {
         for (String table : TABLES) {
            db.execSQL(table);
         }
      }

      @Override
      public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
         // Nothing is dropped here. The statement of every table runs again, the old tables'
         // included.
         onCreate(db);
      }
   }
}
