/*
 * Drives the seek bar and elapsed-time label of a chatroom audio message during playback. Each
 * tick sets the seek bar to the player's position. While the player is playing and the position is
 * below the duration, it updates the label and reposts itself every 250 ms. Otherwise it removes
 * and nulls the adapter's shared progressRunnable.
 */
package com.solberix.adapters;

import android.media.MediaPlayer;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solberix.utils.CommonUtils;

class ChatroomAudioProgressUpdater implements Runnable {
    final ChatroomMessageAdapter adapter;
    final MediaPlayer player;
    final SeekBar seekBar;
    final int duration;
    final TextView timeView;

    ChatroomAudioProgressUpdater(ChatroomMessageAdapter adapter, MediaPlayer player, SeekBar seekBar, int duration, TextView timeView) {
        this.adapter = adapter;
        this.player = player;
        this.seekBar = seekBar;
        this.duration = duration;
        this.timeView = timeView;
    }

    @Override
    public void run() {
        int position = player.getCurrentPosition();
        seekBar.setProgress(position);
        // Both conditions must hold to keep ticking. A pause stops the loop, as does reaching the
        // duration: with a duration of 4000 ms, a position of 4000 ends it.
        if (player.isPlaying() && position < duration) {
            timeView.setText(CommonUtils.convertTimeStampToDurationTime(player.getCurrentPosition()));
            adapter.handler.postDelayed(this, 250);
        } else {
            // Setting progressRunnable to null records that no updater is running for this
            // adapter.
            adapter.handler.removeCallbacks(adapter.progressRunnable);
            adapter.progressRunnable = null;
        }
    }
}
