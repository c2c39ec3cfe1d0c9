/*
 * Keeps the seek bar and elapsed time of an AudioPlayClickListener in step with its player. Each
 * run reads the player's position and, while playback goes on, posts itself again on the
 * activity's handler 100 ms later.
 */
package com.solberix.activities;

import com.solberix.utils.CommonUtils;

/**
 * Moves the seek bar and the elapsed time of activity.audioPath while it plays, every 100 ms.
 */
class AudioProgressRunnable implements Runnable {
    final AudioPlayClickListener listener;

    AudioProgressRunnable(AudioPlayClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Both the activity flag and the player must report playing. Once either is false this run
        // posts nothing more, which ends the loop; AudioCompletionListener also removes it from
        // the handler.
        if (listener.activity.audioPlaying && listener.player.isPlaying()) {
            // The max is set on every tick rather than once, so the bar matches whatever clip the
            // player holds at the time.
            listener.progressBar.setMax(listener.player.getDuration());
            listener.progressBar.setProgress(listener.player.getCurrentPosition());
            listener.textView.setText(CommonUtils.convertTimeStampToDurationTime(listener.player.getCurrentPosition()));
            listener.activity.handler.postDelayed(this, 100);
        }
    }
}
