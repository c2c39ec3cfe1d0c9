package com.solberix.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

/**
 * Opens a message's document (its address) in whichever app views that kind of file.
 */
public class FileOpenIntentHelper {
   /** Throws ActivityNotFoundException when no app views it. */
   public static void openFile(Context context, String address) {
      Uri uri = Uri.parse(address);
      String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(address));
      Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type == null ? "*/*" : type);
      context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
   }
}
