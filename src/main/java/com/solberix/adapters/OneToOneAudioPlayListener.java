/*
 * Toggles playback of a one-to-one audio message on click. An empty message does nothing. If the
 * message is the one already playing, the player is stopped and reset, the button is restored, and
 * the same source is prepared again so the duration can be shown with the seek bar at its start.
 * Any other message is handed to the adapter's playAudio, which starts playback. The adapter's
 * mediaPlayer and playingUrl are shared, so only one message plays at a time.
 */
package com.solberix.adapters;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solberix.models.OneOnOneMessage;
import com.solberix.utils.CommonUtils;

/**
 * Handle clicks on audio message.
 */
class OneToOneAudioPlayListener implements View.OnClickListener {
    final OneToOneMessageAdapter adapter;
    final OneOnOneMessage message;
    final int position;
    final ImageView imageView;
    final TextView timeView;
    final SeekBar seekBar;

    OneToOneAudioPlayListener(OneToOneMessageAdapter adapter, OneOnOneMessage message, int position, ImageView imageView, TextView timeView, SeekBar seekBar) {
        this.adapter = adapter;
        this.message = message;
        this.position = position;
        this.imageView = imageView;
        this.timeView = timeView;
        this.seekBar = seekBar;
    }

    @Override
    public void onClick(View view) {
        boolean empty = TextUtils.isEmpty(message.message);
        try {
            if (!empty) {
                // A match against playingUrl is what makes a second click on the same message act
                // as a stop.
                if (message.message.equals(adapter.playingUrl)) {  // stop current playing
                    adapter.playingUrl = "";
                    adapter.mediaPlayer.stop();
                    // reset returns the player to its idle state, which setDataSource requires
                    // before a new source can be set.
                    adapter.mediaPlayer.reset();

                    adapter.setBtnColor(position, imageView, true);
                    // Preparing again means getDuration below reports this clip's length. A
                    // failure here is only printed, and the display code still runs.
                    try {
                        adapter.mediaPlayer.setDataSource(message.message);
                        adapter.mediaPlayer.prepare();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    int duration = adapter.mediaPlayer.getDuration();
                    timeView.setText(CommonUtils.convertTimeStampToDurationTime(duration));
                    seekBar.setMax(duration);
                    // Right after prepare the position is normally 0, so the seek bar sits at its
                    // start while its max equals the duration.
                    seekBar.setProgress(adapter.mediaPlayer.getCurrentPosition());
                } else {
                    adapter.playAudio(message.message, imageView, adapter.mediaPlayer, position, timeView, seekBar);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
