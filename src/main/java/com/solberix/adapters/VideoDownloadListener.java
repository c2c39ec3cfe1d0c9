/*
 * Starts downloading a shared video when its button is tapped. The message's remoteId, as a
 * string, and its imageUrl are passed to VideoSharing.
 */
package com.solberix.adapters;

import android.view.View;
import android.widget.ImageView;

import com.solberix.models.ChatroomMessage;
import com.solberix.plugins.VideoSharing;
import com.pnikosis.materialishprogress.ProgressWheel;

class VideoDownloadListener implements View.OnClickListener {
	final ChatroomMessageAdapter adapter;
	final ChatroomMessage message;
	final ProgressWheel progressWheel;
	final ImageView imageView;
	
	VideoDownloadListener(ChatroomMessageAdapter adapter, ChatroomMessage message, ProgressWheel progressWheel, ImageView imageView) {
		super();
		this.adapter = adapter;
		this.message = message;
		this.progressWheel = progressWheel;
		this.imageView = imageView;
	}

	@Override
	public void onClick(View v) {
		try {
			VideoSharing.downloadAndStoreVideo(String.valueOf(message.remoteId),  message.imageUrl, true);
			// The spinning progress wheel takes the place of the tapped icon while the download
			// runs.
			progressWheel.setVisibility(View.VISIBLE);
			progressWheel.spin();
			imageView.setVisibility(View.GONE);
			
			// The message type is set to DOWNLOADING and saved, so the new state is stored on the
			// message model and not only shown in the view.
			message.type = ChatroomMessage.DOWNLOADING;
			message.save();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
