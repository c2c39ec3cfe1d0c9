/*
 * Reacts to chatroom broadcasts by refreshing the activity's message list. A NEW_MESSAGE extra
 * reloads every message of the current room and scrolls to the last row, while
 * UNSUPPORTED_SMILEY_DOWNLOADED only redraws the existing rows.
 */
package com.solberix.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solberix.models.ChatroomMessage;
import com.solberix.utils.SessionData;

class ChatroomMessageReceiver extends BroadcastReceiver {
    final ChatroomActivity activity;
    ChatroomMessageReceiver(ChatroomActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Runs for every broadcast, before any extra is checked, so even an intent with no
            // recognised extra clears the missed flag.
            SessionData.getInstance().setChatroomBroadcastMissed(false);
            if (intent.hasExtra("NEW_MESSAGE")) {
                // The whole room is reloaded and the adapter refilled rather than appended. With
                // 10 messages, getCount() - 1 selects row 9, the newest.
                activity.messages = ChatroomMessage.getAllMessages(activity.chatroomId);

                activity.messageAdapter.clear();
                activity.messageAdapter.addAll(activity.messages);
                activity.messageList.setSelection(activity.messageAdapter.getCount() - 1);

            } else if (intent.hasExtra("IMAGE_SENDING")) {
            } else if (intent.hasExtra("UNSUPPORTED_SMILEY_DOWNLOADED")) {
                activity.messageAdapter.notifyDataSetChanged();
            } else if (intent.hasExtra("VIDEO_SENDING")) {

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
