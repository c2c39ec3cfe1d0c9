/*
 * Binds one-on-one messages to recycled rows. Own messages sit at the end of the row with one
 * bubble colour, the buddy's at the start with another. Each bind hides all parts and clears the
 * image listener and any pending Picasso load, then a switch on the type shows what is needed.
 * Images and videos move through types: a download icon, a spinner while downloading, then the
 * stored file shown or opened. All rows share one MediaPlayer, handler and progress runnable, and
 * playingUrl tells a bind which row shows stop. playAudio passes IOException to its caller, and
 * release() frees the player when the chat closes.
 */
package com.solberix.adapters;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.solberix.emoji.custom.EmojiTextView;
import com.solberix.factories.LocalStorageFactory;
import com.solberix.models.OneOnOneMessage;
import com.wespeek.chat.R;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * The rows of a one-on-one chat: text with emoji, chatroom and broadcast invitations as links, audio
 * clips with a play button, time and seek bar, and images and videos that download on a tap. One
 * player plays one clip at a time.
 */
public class OneToOneMessageAdapter extends ArrayAdapter<OneOnOneMessage> {
    /**
     * Bubble colours: OWN_COLOUR for the user's messages, BUDDY_COLOUR for the buddy's.
     */
    private static final int OWN_COLOUR = Color.parseColor("#DCF8C6");
    private static final int BUDDY_COLOUR = Color.parseColor("#ECEFF1");

    final Context context;
    /**
     * The one player every audio row uses; release() frees it.
     */
    final MediaPlayer mediaPlayer = new MediaPlayer();
    final Handler handler = new Handler(Looper.getMainLooper());
    /** The clip playing, "" when none is. */
    String playingUrl = "";
    Runnable progressRunnable;

    public OneToOneMessageAdapter(Context context, List<OneOnOneMessage> messages) {
        super(context, R.layout.custom_list_item_one_on_one_message, messages);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_list_item_one_on_one_message, parent, false);
            holder = new MessageViewHolder();
            // Only the bubble is tinted; the row around it, a LinearLayout, is what gets aligned.
            holder.rootView = convertView.findViewById(R.id.messageBubble);
            holder.messageText = (EmojiTextView) convertView.findViewById(R.id.textViewMessage);
            holder.typeImage = (ImageView) convertView.findViewById(R.id.imageViewMessage);
            holder.progressWheel = (ProgressWheel) convertView.findViewById(R.id.progressWheelDownload);
            holder.actionImage = (ImageView) convertView.findViewById(R.id.imageViewAudioButton);
            holder.audioSeekBar = (SeekBar) convertView.findViewById(R.id.seekBarAudio);
            holder.timeView = (TextView) convertView.findViewById(R.id.textViewAudioTime);
            convertView.setTag(holder);
        } else {
            holder = (MessageViewHolder) convertView.getTag();
        }
        OneOnOneMessage message = getItem(position);
        ((LinearLayout) convertView).setGravity(message.self ? Gravity.END : Gravity.START);
        holder.rootView.setBackgroundColor(message.self ? OWN_COLOUR : BUDDY_COLOUR);
        holder.messageText.setVisibility(View.GONE);
        holder.typeImage.setVisibility(View.GONE);
        holder.typeImage.setOnClickListener(null);
        // Cancels a Picasso load started for the row's previous message, so a late image cannot
        // land in this row.
        LocalStorageFactory.getPicassoInstance().cancelRequest(holder.typeImage);
        holder.progressWheel.setVisibility(View.GONE);
        holder.actionImage.setVisibility(View.GONE);
        holder.audioSeekBar.setVisibility(View.GONE);
        holder.timeView.setVisibility(View.GONE);
        // Plain text and any type without a case fall to default and show as text.
        switch (message.type) {
            case OneOnOneMessage.AUDIO:
                holder.actionImage.setVisibility(View.VISIBLE);
                holder.audioSeekBar.setVisibility(View.VISIBLE);
                holder.timeView.setVisibility(View.VISIBLE);
                // The message text is the clip's address. A playing row keeps its seek bar and
                // time as they are; every other row is reset to 0 and an empty time.
                boolean playing = message.message.equals(playingUrl);
                setBtnColor(position, holder.actionImage, !playing);
                if (!playing) {
                    holder.audioSeekBar.setProgress(0);
                    holder.timeView.setText("");
                }
                holder.actionImage.setOnClickListener(new OneToOneAudioPlayListener(this, message, position,
                        holder.actionImage, holder.timeView, holder.audioSeekBar));
                break;
            case OneOnOneMessage.IMAGE:
                // The download listener gets the spinner and image of this row, which it uses to
                // show progress.
                showImage(holder, R.drawable.ic_download, new OneToOneImageDownloadListener(this, message, holder.progressWheel, holder.typeImage));
                break;
            case OneOnOneMessage.VIDEO:
                showImage(holder, R.drawable.ic_download, new OneToOneVideoDownloadListener(this, message, holder.progressWheel, holder.typeImage));
                break;
            case OneOnOneMessage.DOWNLOADING:
                holder.progressWheel.setVisibility(View.VISIBLE);
                holder.progressWheel.spin();
                break;
            case OneOnOneMessage.IMAGE_STORED:
                // Resource 0 clears the image left by a recycled row before Picasso loads the
                // stored file into it.
                showImage(holder, 0, new OneToOneImageClickListener(this, message));
                // For stored images the message text is a local file path.
                LocalStorageFactory.getPicassoInstance().load(new File(message.message)).into(holder.typeImage);
                break;
            case OneOnOneMessage.VIDEO_STORED:
                showImage(holder, R.drawable.ic_video, new OneToOneFileOpenListener(this, message));
                break;
            default:
                holder.messageText.setVisibility(View.VISIBLE);
                showText(holder.messageText, message);
                break;
        }
        return convertView;
    }

    private static void showImage(MessageViewHolder holder, int drawable, View.OnClickListener listener) {
        holder.typeImage.setVisibility(View.VISIBLE);
        holder.typeImage.setImageResource(drawable);
        holder.typeImage.setOnClickListener(listener);
    }

    /**
     * Text with its emoji, or the link of an invitation: "CC^CONTROL_INVITE^id^name^password" to a
     * chatroom, "CC^CONTROL_AVBROADCAST^room" to watch a broadcast.
     */
    private void showText(EmojiTextView view, OneOnOneMessage message) {
        // After the control prefix the text splits at each ^, keeping trailing empty parts.
        // "INVITE^12^Lobby^pw" gives four parts, and so does an empty password; the link text
        // names the room "Lobby".
        String[] parts = message.message.startsWith(OneOnOneMessage.CONTROL)
                ? message.message.substring(OneOnOneMessage.CONTROL.length()).split("\\^", -1) : new String[0];
        SpannableString link = null;
        if (parts.length == 4 && parts[0].equals("INVITE")) {
            // The invitation text is built around the room name, parts[2].
            link = new SpannableString(context.getString(R.string.chatroom_invitation, parts[2]));
            link.setSpan(new ChatroomJoinSpan(this, parts[1], parts[2], parts[3]), 0, link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (parts.length == 2 && parts[0].equals("AVBROADCAST")) {
            link = new SpannableString(context.getString(R.string.broadcast_invitation));
            // The broadcast span gets the parsed parts and the message's remote id.
            link.setSpan(new OneToOneVideoChatSpan(this, parts, message.remoteId), 0, link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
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

    /** Shows the play button, or the stop button of the clip playing. */
    void setBtnColor(int position, ImageView button, boolean showPlay) {
        button.setImageResource(showPlay ? R.drawable.ic_audio_play : R.drawable.ic_audio_stop);
    }

    /** Plays this clip in place of any other, moving its time and seek bar along until it ends. */
    void playAudio(String url, ImageView button, MediaPlayer player, int position, TextView timeView, SeekBar seekBar) throws IOException {
        // Stops the progress updates of any clip that was playing.
        handler.removeCallbacks(progressRunnable);
        // An IOException from setDataSource or prepare leaves the player reset and reaches the
        // caller before playingUrl or the button change.
        player.reset();
        player.setDataSource(url);
        player.prepare();
        // prepare() above is synchronous, so the clip is ready to start here and its duration is
        // known.
        player.start();
        playingUrl = url;
        // the other rows show their play button again
        notifyDataSetChanged();
        // This row's button is switched to stop directly, without waiting for the redraw to rebind
        // it.
        setBtnColor(position, button, false);
        int duration = player.getDuration();
        // The seek bar's range is the clip length in milliseconds, as getDuration() gives it.
        seekBar.setMax(duration);
        progressRunnable = new AudioProgressUpdater(this, player, seekBar, duration, timeView);
        handler.post(progressRunnable);
        // Set after start; it gets the row's button, time, seek bar and the duration.
        player.setOnCompletionListener(new AudioCompletionListener(this, position, button, timeView, duration, seekBar));
    }

    /** Stops the clip and lets the player go, when the chat closes. */
    public void release() {
        handler.removeCallbacks(progressRunnable);
        // removeCallbacks comes first so that no update touches the player after it is released. A
        // released player throws IllegalStateException if used again.
        mediaPlayer.release();
    }
}
