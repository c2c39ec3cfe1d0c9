/*
 * Handles a tap on an audio message's play control by working the adapter's shared MediaPlayer.
 * The adapter's playingAudioPath records which file is playing. A tap on that file stops it and
 * loads it again here. A tap on any other non-empty path is handed to adapter.playAudio along with
 * this row's button, duration text and seek bar.
 */
package com.solberix.adapters;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solberix.models.ChatroomMessage;
import com.solberix.utils.CommonUtils;

class AudioPlayClickListener implements View.OnClickListener {
	final ChatroomMessageAdapter adapter;
	final ChatroomMessage message;
	final int position;
	final ImageView imageView;
	final TextView durationView;
	final SeekBar seekBar;

	AudioPlayClickListener(final ChatroomMessageAdapter adapter,
			final ChatroomMessage chatroomMessage, final int pos,
			final ImageView playBtn, TextView timeDuration, SeekBar seekBar) {
		super();
		this.adapter = adapter;
		message = chatroomMessage;
		position = pos;
		imageView = playBtn;
		durationView = timeDuration;
		this.seekBar = seekBar;
	}

	@Override
	 public void onClick(View v) {
		// TextUtils.isEmpty is true for both null and an empty string, so in either case the tap
		// does nothing.
		boolean isMessageNull = TextUtils.isEmpty(message.message);
		try {
			// check message is empty or not
			if (!isMessageNull) {

				// If message is the audio currently playing, stop and rewind it
				if (message.message.equals(adapter.playingAudioPath)) {
					// Clearing the path first means the next tap on this message no longer
					// matches, so it goes through playAudio instead.
					adapter.playingAudioPath = "";
					adapter.mediaPlayer.stop();
					// After stop, the player must be reset before a data source can be set again;
					// the same file is then prepared again so that its duration can be read.
					adapter.mediaPlayer.reset();
					adapter.setBtnColor(position, imageView, true);
					try {
						adapter.mediaPlayer.setDataSource(message.message);
						adapter.mediaPlayer.prepare();
					} catch (Exception e) {
						e.printStackTrace();
					}

					int totalTime = adapter.mediaPlayer.getDuration();
					durationView.setText(CommonUtils
							.convertTimeStampToDurationTime(totalTime));

					// The duration is in milliseconds and becomes the seek bar's range, so
					// progress and player position use the same unit.
					seekBar.setMax(totalTime);
					seekBar.setProgress(adapter.mediaPlayer.getCurrentPosition());
				} else {
					adapter.playAudio(message.message, imageView,
							adapter.mediaPlayer, position, durationView, seekBar);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		
	}
}
