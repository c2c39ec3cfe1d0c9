/*
 * Toggles playback of the activity's current audio file on each click, keeping the on/off state in
 * the activity's shared audioPlaying flag rather than asking the player. Stopping shows the play
 * icon, stops the player and zeroes the seek bar. Starting shows the pause icon and reloads
 * activity.audioPath into the player. It then starts playback, posts an AudioProgressRunnable on
 * the activity's handler and registers an AudioCompletionListener, both built from this listener.
 */
package com.solberix.activities;

import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.wespeek.chat.R;

class AudioPlayClickListener implements View.OnClickListener {
    final ChatroomActivity activity;
    final ImageView icon;
    final MediaPlayer player;
    final SeekBar progressBar;
    final int position;
    final TextView textView;

    AudioPlayClickListener(ChatroomActivity activity, ImageView icon, MediaPlayer player, SeekBar progressBar, int position, TextView textView) {
        this.activity = activity;
        this.icon = icon;
        this.player = player;
        this.progressBar = progressBar;
        this.position = position;
        this.textView = textView;
    }

    @Override
    public void onClick(View v) {
        // The flag lives on the activity, so a click on any of these listeners while it is set
        // takes this stop branch, whichever one started the audio.
        if (activity.audioPlaying) {
            activity.audioPlaying = false;
            icon.setBackgroundResource(R.drawable.play);
            if (player.isPlaying()) {
                try {
                    player.stop();
                    progressBar.setProgress(0);
                } catch (Exception e) {
                    e.printStackTrace();

                }

            }
        } else {
            activity.audioPlaying = true;
            icon.getBackground().setColorFilter(new LightingColorFilter(Color.WHITE, Color.parseColor("#000000")));
            icon.setBackgroundResource(R.drawable.pause);

            try {
                // MediaPlayer accepts setDataSource only in its idle state, so reset must come
                // first; prepare then loads the file synchronously before start.
                player.reset();
                player.setDataSource(activity.audioPath);
                player.prepare();

                player.start();

                // The runnable is stored on the activity and given this listener, so it can reach
                // the player and seek bar; its first run comes 100 ms after start.
                activity.audioProgressRunnable = new AudioProgressRunnable(this);
                activity.handler.postDelayed(activity.audioProgressRunnable, 100);

                player.setOnCompletionListener(new AudioCompletionListener(this));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
} //End of AudioPlayClickListener
