/*
 * Starts downloading a one-to-one message's media from its imageUrl when clicked. It passes the
 * remote id as a string, the URL and false to VideoSharing.downloadAndStoreVideo. It then shows
 * and spins the progress wheel, hides the thumbnail, and marks the message DOWNLOADING before
 * saving it. Because the download call comes first, an exception there leaves the row's views and
 * the message unchanged.
 */
package com.solberix.adapters;

import android.view.View;
import android.widget.ImageView;

import com.solberix.models.OneOnOneMessage;
import com.solberix.plugins.VideoSharing;
import com.pnikosis.materialishprogress.ProgressWheel;

class OneToOneImageDownloadListener implements View.OnClickListener {
    final OneToOneMessageAdapter adapter;
    final OneOnOneMessage message;
    final ProgressWheel progressWheel;
    final ImageView thumbnail;

    OneToOneImageDownloadListener(OneToOneMessageAdapter adapter, OneOnOneMessage message, ProgressWheel progressWheel, ImageView thumbnail) {
        this.adapter = adapter;
        this.message = message;
        this.progressWheel = progressWheel;
        this.thumbnail = thumbnail;
    }

    @Override
    public void onClick(View view) {
        try {
            VideoSharing.downloadAndStoreVideo(String.valueOf(message.remoteId), message.imageUrl, false);
            progressWheel.setVisibility(View.VISIBLE);
            progressWheel.spin();
            thumbnail.setVisibility(View.GONE);
            // The type is changed and saved together, so the DOWNLOADING state is kept in the
            // stored message and not only in the views.
            message.type = OneOnOneMessage.DOWNLOADING;
            message.save();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
