/*
 * Makes a clickable span that opens VideoChatActivity for a one-to-one message. It uses parts[1]
 * as the room name and passes the remote id as a string. It sets VIDEO and AUDIO to false,
 * avbroadcast to true and iam_broadcaster to false, which differs from the chatroom span's extras.
 * Exceptions are not caught here.
 */
package com.solberix.adapters;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.solberix.videochat.VideoChatActivity;

class OneToOneVideoChatSpan extends ClickableSpan
{
    final OneToOneMessageAdapter adapter;
    final String[] parts;
    final Long remoteId;

    OneToOneVideoChatSpan(OneToOneMessageAdapter adapter, String[] parts, Long remoteId) {
        this.adapter = adapter;
        this.parts = parts;
        this.remoteId = remoteId;
    }

    @Override public void onClick(View view)
    {
        Intent intent = new Intent(adapter.context, VideoChatActivity.class);
        intent.putExtra("ROOM_NAME", parts[1]);
        intent.putExtra("VIDEO", false);
        intent.putExtra("AUDIO", false);
        // A null remoteId becomes the literal text "null".
        intent.putExtra("BUDDY_ID", String.valueOf(remoteId));
        intent.putExtra("avbroadcast", true);
        intent.putExtra("iam_broadcaster", false);
        adapter.context.startActivity(intent);
    }
}
