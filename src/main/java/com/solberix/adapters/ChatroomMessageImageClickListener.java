/*
 * Launches ImagePreviewActivity for a chatroom message, using the adapter's context. The message's
 * message field is passed as the INTENT_IMAGE_MESSAGE extra. Any exception raised while creating
 * or starting the intent is printed and swallowed, so the click has no visible effect on failure.
 */
package com.solberix.adapters;

import android.content.Intent;
import android.view.View;

import com.solberix.activities.ImagePreviewActivity;
import com.solberix.models.ChatroomMessage;

/**
 * Opens an Image in an activity for preview.
 */
class ChatroomMessageImageClickListener implements View.OnClickListener
{
    final ChatroomMessageAdapter adapter;
    final ChatroomMessage message;

    ChatroomMessageImageClickListener(ChatroomMessageAdapter adapter, ChatroomMessage message) {
        this.adapter = adapter;
        this.message = message;
    }
    
    @Override
    public void onClick(View view) {
        try {
            Intent intent = new Intent(adapter.getContext(), ImagePreviewActivity.class);
            intent.putExtra("INTENT_IMAGE_MESSAGE", message.message);
            adapter.getContext().startActivity(intent);
        }
        catch (Exception e)
        {
            try
            {
                e.printStackTrace();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }
}
