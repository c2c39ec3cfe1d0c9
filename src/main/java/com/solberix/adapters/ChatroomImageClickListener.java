/*
 * Opens a chatroom image message in ImagePreviewActivity when clicked. The message's message field
 * is passed as the INTENT_IMAGE_MESSAGE extra, and the activity is started from the adapter's
 * context. Any exception during the launch is printed and swallowed, so a failed launch leaves the
 * chat screen as it was.
 */
package com.solberix.adapters;

import android.content.Intent;
import android.view.View;

import com.solberix.activities.ImagePreviewActivity;
import com.solberix.models.ChatroomMessage;

class ChatroomImageClickListener implements View.OnClickListener
{
    final ChatroomMessageAdapter adapter;
    final ChatroomMessage message;

    ChatroomImageClickListener(ChatroomMessageAdapter adapter, ChatroomMessage message) {
        this.adapter = adapter;
        this.message = message;
    }

    @Override public void onClick(View view)
    {
        try {
            Intent intent = new Intent(adapter.getContext(), ImagePreviewActivity.class);
            // The message text itself is what gets handed to the preview screen as the image
            // reference.
            intent.putExtra("INTENT_IMAGE_MESSAGE", message.message);
            adapter.getContext().startActivity(intent);
        }
        catch (Exception e)
        {
            try
            {
                e.printStackTrace();
            } catch (Exception e1)
            {
                e1.printStackTrace();
            }
        }
    }
}
