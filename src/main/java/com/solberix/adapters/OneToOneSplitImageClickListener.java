/*
 * Opens ImagePreviewActivity with parts[1] as the INTENT_IMAGE_MESSAGE extra, using the adapter's
 * context. An array shorter than two elements throws, and the exception is caught and printed.
 */
package com.solberix.adapters;

import android.content.Intent;
import android.view.View;

import com.solberix.activities.ImagePreviewActivity;

class OneToOneSplitImageClickListener implements View.OnClickListener {
    final OneToOneMessageAdapter adapter;
    final String[] parts;

    OneToOneSplitImageClickListener(OneToOneMessageAdapter adapter, String[] parts) {
        this.adapter = adapter;
        this.parts = parts;
    }

    @Override
    public void onClick(View v) {
        try {
            Intent intent = new Intent(adapter.context, ImagePreviewActivity.class);
            intent.putExtra("INTENT_IMAGE_MESSAGE", parts[1]);
            adapter.context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
