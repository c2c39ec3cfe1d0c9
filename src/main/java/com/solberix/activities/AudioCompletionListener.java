package com.solberix.activities;

import android.media.MediaPlayer;

import com.solberix.utils.CommonUtils;
import com.wespeek.chat.R;

/**
 * Resets activity.audioPath's player when the clip ends: nothing plays, the button shows play
 * again, the progress updates stop and the bar goes back to the start.
 */
class AudioCompletionListener implements MediaPlayer.OnCompletionListener {
    final AudioPlayClickListener listener;

    AudioCompletionListener(AudioPlayClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        listener.activity.audioPlaying = false;
        listener.icon.setBackgroundResource(R.drawable.play);
        // audioPlaying is cleared first, so a progress update already running won't post itself
        // again; this drops the one still pending.
        listener.activity.handler.removeCallbacks(listener.activity.audioProgressRunnable);
        listener.progressBar.setProgress(0);
        // The label goes back to the clip's whole length, as it showed before playback.
        listener.textView.setText(CommonUtils.convertTimeStampToDurationTime(mp.getDuration()));
    }
}
