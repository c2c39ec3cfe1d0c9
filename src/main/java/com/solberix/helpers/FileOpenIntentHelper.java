package com.solberix.helpers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Opens a file of a message, or the address of one, in an app that shows its kind. The app's own
 * files are handed over through {@link Provider}, read-only, to the app that the intent grants them.
 */
public class FileOpenIntentHelper {
   public static final String AUTHORITY = "com.wespeek.chat.files";

   /** Starts the viewer; throws when the device has none for this kind of file. */
   public static void openFile(Context context, String pathOrUrl) {
      // A leading "/" marks a file on the device. It goes out as a content address under
      // AUTHORITY, so the viewer needs no file access of its own. Anything else is parsed as an
      // address as it stands.
      boolean local = pathOrUrl.startsWith("/");
      Uri uri = local ? new Uri.Builder().scheme("content").authority(AUTHORITY).path(pathOrUrl).build()
            : Uri.parse(pathOrUrl);
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setDataAndType(uri, mimeType(pathOrUrl));
      // NEW_TASK lets a context that isn't an activity start the viewer. The read grant matters
      // only for the content address.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
      context.startActivity(intent);
   }

   /** The kind of file that its name tells, or any kind. */
   static String mimeType(String path) {
      String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
            MimeTypeMap.getFileExtensionFromUrl(path).toLowerCase());
      return type != null ? type : "*/*";
   }

   /** Lets the viewer read a file of the app's own storage that it was handed. */
   public static class Provider extends ContentProvider {
      @Override
      public boolean onCreate() {
         return true;
      }

      @Override
      public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
         // The content address carries the file's path as openFile built it. The file opens
         // read-only whatever mode is asked for.
         return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
      }

      @Override
      public String getType(Uri uri) {
         return mimeType(uri.getPath());
      }

      /**
       * Only file reads are offered. Queries give null and changes touch nothing.
       */
      @Override
      public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
         return null;
      }

      @Override
      public Uri insert(Uri uri, ContentValues values) {
         return null;
      }

      @Override
      public int delete(Uri uri, String selection, String[] selectionArgs) {
         return 0;
      }

      @Override
      public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
         return 0;
      }
   }
}
