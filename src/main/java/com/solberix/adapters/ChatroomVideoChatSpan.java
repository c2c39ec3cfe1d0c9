/*
 * Makes a clickable span that opens VideoChatActivity from a chatroom message. The room name comes
 * from parts[1], both VIDEO and AUDIO are set to true, and the remote id is passed as a string.
 * Nothing here catches exceptions, so a short array or a failed launch propagates to the caller.
 */
package com.solberix.adapters;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.solberix.videochat.VideoChatActivity;

class ChatroomVideoChatSpan extends ClickableSpan
{
    final ChatroomMessageAdapter adapter;
    final String[] parts;
    final Long remoteId;

    ChatroomVideoChatSpan(ChatroomMessageAdapter adapter, String[] parts, Long remoteId) {
        this.adapter = adapter;
        this.parts = parts;
        this.remoteId = remoteId;
    }

    @Override public void onClick(View view)
    {
        Intent intent = new Intent(adapter.context, VideoChatActivity.class);
        intent.putExtra("ROOM_NAME", parts[1]);
        intent.putExtra("VIDEO", true);
        intent.putExtra("AUDIO", true);
        // String.valueOf on a null Long yields the text "null".
        intent.putExtra("BUDDY_ID", String.valueOf(remoteId));
        adapter.context.startActivity(intent);
    }
}
