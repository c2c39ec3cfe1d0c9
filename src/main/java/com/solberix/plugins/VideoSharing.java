package com.solberix.plugins;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.solberix.activities.ChatroomActivity;
import com.solberix.helpers.PreferenceHelper;
import com.solberix.models.ChatroomMessage;
import com.solberix.models.OneOnOneMessage;
import com.solberix.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads the file of a media message into the app's storage; when it is there, the message
 * points at it and the chat is told: through the DOWNLOAD_ENDED broadcast, or a room through its
 * NEW_MESSAGE news.
 */
public class VideoSharing {
   /** Broadcast when a download has ended, whether the file is stored or not. */
   public static final String DOWNLOAD_ENDED = "com.wespeek.chat.DOWNLOAD_ENDED";

   /**
    * Downloads url for the message with this id of the site, in the background. A one-on-one
    * image or video becomes stored; a failed download leaves the message as it was before.
    * A chatroom's video is found by its number and this address (its imageUrl).
    */
   public static void downloadAndStoreVideo(String remoteId, final String url, boolean isChatroom) {
      final Context context = PreferenceHelper.getContext();
      if (isChatroom) {
         // remoteId must be a decimal number; otherwise parseLong throws.
         storeRoomVideo(context, Long.parseLong(remoteId), url);
         return;
      }
      final OneOnOneMessage message = OneOnOneMessage.findByRemoteId(Long.parseLong(remoteId));
      if (message == null) {
         return;
      }
      // Captured before the download so the result is chosen by the type the message had: IMAGE
      // becomes IMAGE_STORED, anything else VIDEO_STORED, and a failure restores it.
      final String type = message.type;
      final File file = new File(new File(context.getFilesDir(), "media"),
            remoteId + "-" + new File(url.replaceFirst("[?#].*", "")).getName());
      new Thread(() -> {
         boolean stored = download(url, file);
         // Writing and broadcasting are posted to the main thread, in the order downloads end.
         new Handler(Looper.getMainLooper()).post(() -> {
            // Read again so the save starts from the row as it stands now, not from the copy taken
            // before the download.
            OneOnOneMessage now = OneOnOneMessage.findByRemoteId(message.remoteId);
            if (stored) {
               now.message = file.getAbsolutePath();
               now.type = OneOnOneMessage.IMAGE.equals(type) ? OneOnOneMessage.IMAGE_STORED : OneOnOneMessage.VIDEO_STORED;
            } else {
               now.type = type;
            }
            now.save();
            // setPackage keeps the broadcast inside this app.
            context.sendBroadcast(new Intent(DOWNLOAD_ENDED).setPackage(context.getPackageName()));
         });
      }).start();
   }

   /**
    * A chatroom's video: once stored, the message's text names the copy; either way it is a video
    * again and the open room reloads its messages from storage.
    */
   private static void storeRoomVideo(final Context context, final long remoteId, final String url) {
      ChatroomMessage message = ChatroomMessage.get(remoteId, url);
      if (message == null) {
         return;
      }
      // The "room" prefix and room id keep these files apart from one-on-one files of the same
      // number, as in "room7-42-clip.mp4".
      final File file = new File(new File(context.getFilesDir(), "media"), "room" + message.chatroomId + "-"
            + remoteId + "-" + new File(url.replaceFirst("[?#].*", "")).getName());
      new Thread(() -> {
         boolean stored = download(url, file);
         new Handler(Looper.getMainLooper()).post(() -> {
            ChatroomMessage now = ChatroomMessage.get(remoteId, url);
            if (stored) {
               now.message = file.getAbsolutePath();
            }
            now.type = ChatroomMessage.VIDEO;
            now.save();
            context.sendBroadcast(new Intent(ChatroomActivity.ACTION_CHATROOM).setPackage(context.getPackageName())
                  .putExtra("NEW_MESSAGE", true));
         });
      }).start();
   }

   private static boolean download(String url, File file) {
      // If the folder cannot be made, opening the file throws and the download counts as failed.
      file.getParentFile().mkdirs();
      try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
         byte[] buffer = new byte[8192];
         // read() returns -1 at the end of the stream, which ends the loop.
         for (int read; (read = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, read);
         }
         return true;
      }
      catch (Exception e) {
         Logger.error("Not downloaded: " + url + " " + e);
         // A partly written file is removed, so the message is never pointed at half a download.
         file.delete();
         return false;
      }
   }
}
