/*
 * Opens ImagePreviewActivity from the adapter's context with the second element of the split
 * message as the image extra. Exceptions, including one from an array that is too short, are
 * printed and swallowed.
 */
package com.solberix.adapters;

import android.content.Intent;
import android.view.View;

import com.solberix.activities.ImagePreviewActivity;

class OneToOneSplitImageOpener implements View.OnClickListener {
    final OneToOneMessageAdapter adapter;
    final String[] parts;

    OneToOneSplitImageOpener(OneToOneMessageAdapter adapter, String[] parts) {
        this.adapter = adapter;
        this.parts = parts;
    }

    @Override
    public void onClick(View view) {
        try {
            Intent intent = new Intent(adapter.context, ImagePreviewActivity.class);
            intent.putExtra("INTENT_IMAGE_MESSAGE", parts[1]);
            adapter.context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
