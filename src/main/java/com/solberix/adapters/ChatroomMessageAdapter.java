/*
 * Binds chatroom messages to recycled rows. Each bind first hides every part and clears the click
 * listeners and any pending image load. It then shows only the parts the message type needs, so
 * nothing from a row's previous message stays visible. Types are tried in order: image, audio,
 * file, video, downloading, then a sticker matched by the whole text, then plain text. All audio
 * rows share one MediaPlayer, one handler and one progress runnable; playingAudioPath tells a
 * rebind which row shows pause. release() frees the player when the screen closes.
 */
package com.solberix.adapters;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.solberix.emoji.custom.EmojiTextView;
import com.solberix.factories.LocalStorageFactory;
import com.solberix.models.ChatroomMessage;
import com.solberix.sticker.mapping.StickerHashmapPatternToDrawable;
import com.solberix.utils.Logger;
import com.wespeek.chat.R;

import java.io.File;
import java.util.List;

/**
 * ArrayAdapter that shows a chatroom's messages: who said it, then the text with its emoji, a
 * sticker, a picture, a clip to play, a document to open or a video to fetch, then open. One
 * player serves the room's clips.
 */
public class ChatroomMessageAdapter extends ArrayAdapter<ChatroomMessage> {
   /**
    * Used by showText for the invitation strings.
    */
   final Context context;
   /** The address of the clip that plays, "" when none does. */
   String playingAudioPath = "";
   /**
    * Shared by every audio row; after release() it can no longer play.
    */
   public final MediaPlayer mediaPlayer = new MediaPlayer();
   /**
    * Bound to the main looper, so progress updates run on the UI thread where the row views can be
    * touched.
    */
   final Handler handler = new Handler(Looper.getMainLooper());
   /**
    * The progress updater of the clip playing; it is removed before each new clip and on release.
    */
   Runnable progressRunnable;

   public ChatroomMessageAdapter(Context context, List<ChatroomMessage> messages) {
      super(context, R.layout.custom_list_item_chatroom_message, messages);
      this.context = context;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      MessageViewHolder holder;
      if (convertView == null) {
         convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_list_item_chatroom_message, parent, false);
         holder = new MessageViewHolder();
         holder.rootView = convertView;
         holder.nameView = (TextView)convertView.findViewById(R.id.messageSender);
         holder.messageText = (EmojiTextView)convertView.findViewById(R.id.messageText);
         holder.typeImage = (ImageView)convertView.findViewById(R.id.messageImage);
         holder.actionImage = (ImageView)convertView.findViewById(R.id.audioPlayButton);
         holder.audioSeekBar = (SeekBar)convertView.findViewById(R.id.audioSeekBar);
         holder.timeView = (TextView)convertView.findViewById(R.id.audioTime);
         holder.progressWheel = (ProgressWheel)convertView.findViewById(R.id.videoProgress);
         convertView.setTag(holder);
      } else {
         holder = (MessageViewHolder)convertView.getTag();
      }
      ChatroomMessage message = getItem(position);
      holder.nameView.setText(Html.fromHtml(message.from));
      holder.messageText.setVisibility(View.GONE);
      holder.messageText.setOnClickListener(null);
      holder.typeImage.setVisibility(View.GONE);
      holder.typeImage.setOnClickListener(null);
      // Cancels a Picasso load started for the row's previous message, so a late image cannot land
      // in the reused view.
      LocalStorageFactory.getPicassoInstance().cancelRequest(holder.typeImage);
      holder.actionImage.setVisibility(View.GONE);
      holder.audioSeekBar.setVisibility(View.GONE);
      holder.timeView.setVisibility(View.GONE);
      holder.progressWheel.setVisibility(View.GONE);
      // Stickers are looked up by the whole message text. The result is used only when the type
      // matches none of the branches before it.
      Integer sticker = StickerHashmapPatternToDrawable.stickerMap.get(message.message);
      if (ChatroomMessage.IMAGE.equals(message.type)) {
         holder.typeImage.setVisibility(View.VISIBLE);
         LocalStorageFactory.getPicassoInstance().load(message.message).into(holder.typeImage);
         holder.typeImage.setOnClickListener(new ChatroomMessageImageClickListener(this, message));
      } else if (ChatroomMessage.AUDIO.equals(message.type)) {
         holder.actionImage.setVisibility(View.VISIBLE);
         holder.audioSeekBar.setVisibility(View.VISIBLE);
         holder.timeView.setVisibility(View.VISIBLE);
         // The row shows pause only when its clip's address is the one playing; every other audio
         // row shows play.
         setBtnColor(position, holder.actionImage, !message.message.equals(this.playingAudioPath));
         holder.actionImage.setOnClickListener(new AudioPlayClickListener(this, message, position,
               holder.actionImage, holder.timeView, holder.audioSeekBar));
      } else if (ChatroomMessage.FILE.equals(message.type)) {
         holder.messageText.setVisibility(View.VISIBLE);
         // File rows show only the last path segment: an address ending in "/docs/report.pdf"
         // shows "report.pdf".
         holder.messageText.setText(Uri.parse(message.message).getLastPathSegment());
         holder.messageText.setOnClickListener(new FileOpenClickListener(this, message));
      } else if (ChatroomMessage.VIDEO.equals(message.type)) {
         // the stored copy opens; else it is fetched, again when the copy is gone
         boolean stored = new File(message.message).isFile();
         holder.typeImage.setVisibility(View.VISIBLE);
         holder.typeImage.setImageResource(stored ? R.drawable.ic_video : R.drawable.ic_download);
         // isFile is checked on every bind, so a stored copy deleted outside the app is noticed at
         // the next redraw.
         holder.typeImage.setOnClickListener(stored ? new FileOpenClickListener(this, message) : message.message.isEmpty()
               ? new VideoDownloadListener(this, message, holder.progressWheel, holder.typeImage)
               : new VideoRedownloadListener(this, message, holder.progressWheel, holder.typeImage));
      } else if (ChatroomMessage.DOWNLOADING.equals(message.type)) {
         // Downloading rows show only the spinning wheel until the message's type changes and the
         // list is redrawn.
         holder.progressWheel.setVisibility(View.VISIBLE);
         holder.progressWheel.spin();
      } else if (sticker != null) {
         holder.typeImage.setVisibility(View.VISIBLE);
         holder.typeImage.setImageResource(sticker);
      } else {
         holder.messageText.setVisibility(View.VISIBLE);
         showText(holder.messageText, message);
      }
      return convertView;
   }

   /**
    * Text with its emoji, or the link of an audio/video call, "CC^CONTROL_AVCHAT^room", or of a
    * broadcast to watch, "CC^CONTROL_AVBROADCAST^room".
    */
   private void showText(EmojiTextView view, ChatroomMessage message) {
      // After "CC^CONTROL_" the rest splits at each ^, keeping trailing empty parts.
      // "CC^CONTROL_AVCHAT^room" gives two parts and becomes a link. "CC^CONTROL_AVCHAT^" also
      // gives two, the second empty. "CC^CONTROL_AVCHAT^r^x" gives three and shows as plain text.
      String[] parts = message.message.startsWith("CC^CONTROL_")
            ? message.message.substring("CC^CONTROL_".length()).split("\\^", -1) : new String[0];
      SpannableString link = null;
      if (parts.length == 2 && parts[0].equals("AVCHAT")) {
         link = new SpannableString(context.getString(R.string.video_chat_invitation));
         // The call link gets the parsed parts and the message's remote id; the broadcast link
         // below gets the chatroom id instead.
         link.setSpan(new ChatroomVideoChatSpan(this, parts, message.remoteId), 0, link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      } else if (parts.length == 2 && parts[0].equals("AVBROADCAST")) {
         link = new SpannableString(context.getString(R.string.broadcast_invitation));
         link.setSpan(new VideoChatSpan(this, parts, message.chatroomId), 0, link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
      if (link == null) {
         // A recycled view may have held a link, so its movement method is cleared before plain
         // text is shown.
         view.setMovementMethod(null);
         view.setEmojiText(message.message);
      } else {
         view.setText(link);
         view.setMovementMethod(LinkMovementMethod.getInstance());
      }
   }

   /** Shows the clip's button as play (showPlay) or as pause. */
   void setBtnColor(int position, ImageView button, boolean showPlay) {
      button.setBackgroundResource(showPlay ? R.drawable.play : R.drawable.pause);
   }

   /** Plays the clip at this address in its row, in place of any that plays. */
   void playAudio(String path, ImageView button, MediaPlayer player, int position, TextView timeView, SeekBar seekBar) {
      // Stops the progress updates of the clip that was playing, and clears the address until this
      // clip has actually started.
      this.handler.removeCallbacks(this.progressRunnable);
      this.playingAudioPath = "";
      // reset() returns the shared player to idle, so a new source can be set whatever state it
      // was left in.
      player.reset();
      try {
         player.setDataSource(path);
         // prepare() is synchronous and blocks the UI thread until the source is ready.
         player.prepare();
      }
      catch (Exception e) {
         Logger.error("Can't play " + path + ": " + e);
         // On failure nothing plays and playingAudioPath is "", so the redraw shows play on every
         // row.
         notifyDataSetChanged();
         return;
      }
      int duration = player.getDuration();
      seekBar.setMax(duration);
      player.setOnCompletionListener(new ChatroomAudioCompletionListener(this, position, button, timeView, duration, seekBar));
      player.start();
      this.playingAudioPath = path;
      // The redraw returns the previously playing row to play. This row's button is then set to
      // pause directly.
      notifyDataSetChanged();
      setBtnColor(position, button, false);
      this.progressRunnable = new ChatroomAudioProgressUpdater(this, player, seekBar, duration, timeView);
      // The first progress update runs at once; the runnable is kept so it can be removed later.
      this.handler.post(this.progressRunnable);
   }

   /** Stops the room's clips for good: the screen closes. */
   public void release() {
      this.handler.removeCallbacks(this.progressRunnable);
      // removeCallbacks comes first so that no update touches the player after it is released. A
      // released player throws IllegalStateException if used again.
      this.mediaPlayer.release();
   }
}
