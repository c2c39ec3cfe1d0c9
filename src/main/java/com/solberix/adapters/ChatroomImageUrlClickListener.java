/*
 * Opens ImagePreviewActivity for an image given directly as a URL string, using the adapter's
 * context. The string is passed unchanged as the INTENT_IMAGE_MESSAGE extra. Exceptions from
 * building or starting the intent are printed and not rethrown, so the click fails quietly.
 */
package com.solberix.adapters;

import android.content.Intent;
import android.view.View;

import com.solberix.activities.ImagePreviewActivity;

class ChatroomImageUrlClickListener implements View.OnClickListener
{
    final ChatroomMessageAdapter adapter;
    final String imageUrl;

    ChatroomImageUrlClickListener(ChatroomMessageAdapter adapter, String imageUrl) {
        this.adapter = adapter;
        this.imageUrl = imageUrl;
    }

    @Override
    public void onClick(View view) {
        try {
            Intent intent = new Intent(adapter.getContext(), ImagePreviewActivity.class);
            intent.putExtra("INTENT_IMAGE_MESSAGE", imageUrl);
            adapter.getContext().startActivity(intent);
        }
        catch (Exception e)
        {
            try
            {
                e.printStackTrace();
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }
}
