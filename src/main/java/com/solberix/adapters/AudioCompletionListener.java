/*
 * Resets a one-to-one audio message's controls when the MediaPlayer finishes. It clears the
 * adapter's playingUrl, restores the play button through setBtnColor, and cancels and forgets the
 * shared progressRunnable so no more progress ticks run. It then stops the player and shows the
 * full duration again with the seek bar back at zero.
 */
package com.solberix.adapters;

import android.media.MediaPlayer;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solberix.utils.CommonUtils;

class AudioCompletionListener implements MediaPlayer.OnCompletionListener {
    final OneToOneMessageAdapter adapter;
    final int position;
    final ImageView imageView;
    final TextView timeView;
    final int duration;
    final SeekBar seekBar;

    AudioCompletionListener(OneToOneMessageAdapter adapter, int position, ImageView imageView, TextView timeView, int duration, SeekBar seekBar) {
        this.adapter = adapter;
        this.position = position;
        this.imageView = imageView;
        this.timeView = timeView;
        this.duration = duration;
        this.seekBar = seekBar;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // OneToOneAudioPlayListener compares the clicked URL against playingUrl, so clearing it
        // makes the next click start playback instead of treating it as a stop.
        adapter.playingUrl = "";
        adapter.setBtnColor(position, imageView, true);
        // Both the removal and the null assignment are needed: the first cancels any pending tick,
        // and the second lets a new playback install a fresh updater.
        adapter.handler.removeCallbacks(adapter.progressRunnable);
        adapter.progressRunnable = null;
        mp.stop();
        // The label shows the total length, for example 65000 ms, formatted through CommonUtils,
        // rather than the last elapsed time.
        timeView.setText(CommonUtils.convertTimeStampToDurationTime(duration));
        seekBar.setProgress(0);
    }
}
