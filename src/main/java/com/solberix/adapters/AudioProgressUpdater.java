/*
 * Updates a one-to-one audio message's seek bar and elapsed-time label while playback runs. Each
 * run copies the player's current position into the seek bar. While the player is still playing
 * and short of the duration, it shows the elapsed time and reposts itself on the adapter's handler
 * after 250 ms. Otherwise it cancels and clears the adapter's progressRunnable, which ends the
 * loop.
 */
package com.solberix.adapters;

import android.media.MediaPlayer;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solberix.utils.CommonUtils;

class AudioProgressUpdater implements Runnable {
    final OneToOneMessageAdapter adapter;
    final MediaPlayer player;
    final SeekBar seekBar;
    final int duration;
    final TextView timeView;

    AudioProgressUpdater(OneToOneMessageAdapter adapter, MediaPlayer player, SeekBar seekBar, int duration, TextView timeView) {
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
        // For example, a 3000 ms clip gets roughly twelve ticks, one every 250 ms. Once the
        // position reaches 3000, or playback stops, the loop stops.
        if (player.isPlaying() && position < duration) {
            timeView.setText(CommonUtils.convertTimeStampToDurationTime(player.getCurrentPosition()));
            adapter.handler.postDelayed(this, 250);
        } else {
            // Clearing progressRunnable to null marks that no updater is active, so the next
            // playback can install a new one.
            adapter.handler.removeCallbacks(adapter.progressRunnable);
            adapter.progressRunnable = null;
        }
    }
}
