/*
 * Starts downloading a one-to-one video message when clicked. It calls
 * VideoSharing.downloadAndStoreVideo with the remote id as a string, the message text as the
 * source and false. It then swaps the thumbnail for a spinning progress wheel and saves the
 * message with type DOWNLOADING. If the download call throws, the steps after it are skipped and
 * the exception is only printed.
 */
package com.solberix.adapters;

import android.view.View;
import android.widget.ImageView;

import com.solberix.models.OneOnOneMessage;
import com.solberix.plugins.VideoSharing;
import com.pnikosis.materialishprogress.ProgressWheel;

class OneToOneVideoDownloadListener implements View.OnClickListener {
    final OneToOneMessageAdapter adapter;
    final OneOnOneMessage message;
    final ProgressWheel progressWheel;
    final ImageView thumbnail;

    OneToOneVideoDownloadListener(OneToOneMessageAdapter adapter, OneOnOneMessage message, ProgressWheel progressWheel, ImageView thumbnail) {
        this.adapter = adapter;
        this.message = message;
        this.progressWheel = progressWheel;
        this.thumbnail = thumbnail;
    }

    @Override
    public void onClick(View v) {
        try {
            // Unlike the image download listener, the source here is message.message, not
            // imageUrl.
            VideoSharing.downloadAndStoreVideo(String.valueOf(message.remoteId), message.message, false);
            progressWheel.setVisibility(View.VISIBLE);
            progressWheel.spin();
            thumbnail.setVisibility(View.GONE);
            message.type = OneOnOneMessage.DOWNLOADING;
            message.save();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
