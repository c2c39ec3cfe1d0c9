/*
 * Handles the end of chatroom audio playback in the same way the one-to-one version does, but
 * clears the adapter's playingAudioPath. It restores the play button and cancels and nulls the
 * shared progressRunnable. It then stops the player, shows the full duration again and returns the
 * seek bar to zero.
 */
package com.solberix.adapters;

import android.media.MediaPlayer;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solberix.utils.CommonUtils;

class ChatroomAudioCompletionListener implements MediaPlayer.OnCompletionListener {
    final ChatroomMessageAdapter adapter;
    final int position;
    final ImageView imageView;
    final TextView timeView;
    final int duration;
    final SeekBar seekBar;

    ChatroomAudioCompletionListener(ChatroomMessageAdapter adapter, int position, ImageView imageView, TextView timeView, int duration, SeekBar seekBar) {
        this.adapter = adapter;
        this.position = position;
        this.imageView = imageView;
        this.timeView = timeView;
        this.duration = duration;
        this.seekBar = seekBar;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Clearing the stored path means no message counts as playing any more, so the next click
        // on any message is a fresh play.
        adapter.playingAudioPath = "";
        adapter.setBtnColor(position, imageView, true);
        // The pending progress tick is cancelled before the player stops, so it cannot overwrite
        // the reset label and seek bar written just below.
        adapter.handler.removeCallbacks(adapter.progressRunnable);
        adapter.progressRunnable = null;
        mp.stop();
        // The full duration, not the final elapsed time, is what the row shows when it is idle.
        timeView.setText(CommonUtils.convertTimeStampToDurationTime(duration));
        seekBar.setProgress(0);
    }
}
