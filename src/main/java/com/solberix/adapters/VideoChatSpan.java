/*
 * Makes a span of message text clickable so that a tap opens VideoChatActivity in chat room
 * broadcast mode as a viewer rather than a broadcaster. The room name is taken from the second
 * entry of names, and roomId is sent as its string form.
 */
package com.solberix.adapters;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.solberix.videochat.VideoChatActivity;

class VideoChatSpan extends ClickableSpan {
	final ChatroomMessageAdapter adapter;
	final String[] names;
	final Long roomId;
	VideoChatSpan(ChatroomMessageAdapter adapter, String[] names, Long roomId) {
		super();
		this.adapter = adapter;
		this.names = names;
		this.roomId = roomId;
	}

	@Override
	public void onClick(View widget) {
		// The adapter's context both builds and starts the intent.
		final Intent intent = new Intent(adapter.context,
				VideoChatActivity.class);
		intent.putExtra("ROOM_NAME", names[1]);
		intent.putExtra("VIDEO", false);
		intent.putExtra("AUDIO", false);
		intent.putExtra("BUDDY_ID",
				String.valueOf(roomId));
		intent.putExtra("avbroadcast", true);
		intent.putExtra("iam_broadcaster", false);
		intent.putExtra("CHATROOMMODE", true);
		adapter.context.startActivity(intent);
	}
}
