/*
 * Previews an image whose reference sits in the second element of a split message array. On click
 * it passes parts[1] as the INTENT_IMAGE_MESSAGE extra to ImagePreviewActivity through the
 * adapter's context. An array with fewer than two elements throws ArrayIndexOutOfBoundsException,
 * which is caught and printed like any other failure.
 */
package com.solberix.adapters;

import android.content.Intent;
import android.view.View;

import com.solberix.activities.ImagePreviewActivity;

class ChatroomSplitImageClickListener implements View.OnClickListener
{
    final ChatroomMessageAdapter adapter;
    final String[] parts;

    ChatroomSplitImageClickListener(ChatroomMessageAdapter adapter, String[] parts) {
        this.adapter = adapter;
        this.parts = parts;
    }

    @Override
    public void onClick(View v) {
        try {
            Intent intent = new Intent(adapter.getContext(), ImagePreviewActivity.class);
            // For example, parts {"tag", "img/a.png"} sends "img/a.png" to the preview.
            intent.putExtra("INTENT_IMAGE_MESSAGE", parts[1]);
            adapter.getContext().startActivity(intent);
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
