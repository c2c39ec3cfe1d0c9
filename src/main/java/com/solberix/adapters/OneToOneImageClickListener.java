/*
 * Starts ImagePreviewActivity from the adapter's context on click of a one-to-one image. The
 * message's message field is passed as the INTENT_IMAGE_MESSAGE extra. Exceptions from the launch
 * are printed, not rethrown.
 */
package com.solberix.adapters;

import android.content.Intent;
import android.view.View;

import com.solberix.activities.ImagePreviewActivity;
import com.solberix.models.OneOnOneMessage;

/**
 * Opens an Image in an activity for preview.
 */
class OneToOneImageClickListener implements View.OnClickListener {
    final OneToOneMessageAdapter adapter;
    final OneOnOneMessage message;

    OneToOneImageClickListener(OneToOneMessageAdapter adapter, OneOnOneMessage message) {
        this.adapter = adapter;
        this.message = message;
    }

    @Override
    public void onClick(View view) {
        try {
            Intent intent = new Intent(adapter.context, ImagePreviewActivity.class);
            intent.putExtra("INTENT_IMAGE_MESSAGE", message.message);
            adapter.context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
