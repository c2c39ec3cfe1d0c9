/*
 * Retries a shared video download when its button is tapped. The message's remoteId, as a string,
 * and its imageUrl are handed to VideoSharing, just as for a first download.
 */
package com.solberix.adapters;

import android.view.View;
import android.widget.ImageView;

import com.solberix.models.ChatroomMessage;
import com.solberix.plugins.VideoSharing;
import com.pnikosis.materialishprogress.ProgressWheel;

class VideoRedownloadListener implements View.OnClickListener {
	final ChatroomMessageAdapter adapter;
	final ChatroomMessage message;
	final ProgressWheel progressWheel;
	final ImageView imageView;
	
	VideoRedownloadListener(ChatroomMessageAdapter adapter, ChatroomMessage message, ProgressWheel progressWheel, ImageView imageView) {
		super();
		this.adapter = adapter;
		this.message = message;
		this.progressWheel = progressWheel;
		this.imageView = imageView;
	}

	@Override
	public void onClick(View v) {
		try {
			VideoSharing.downloadAndStoreVideo(String.valueOf(message.remoteId), message.imageUrl, true);
			// The progress wheel is shown and spun, and the retry icon is hidden.
			progressWheel.setVisibility(View.VISIBLE);
			progressWheel.spin();
			imageView.setVisibility(View.GONE);
			
			// DOWNLOADING is written to the message and persisted with save, so the model reflects
			// the new attempt.
			message.type = ChatroomMessage.DOWNLOADING;
			message.save();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
