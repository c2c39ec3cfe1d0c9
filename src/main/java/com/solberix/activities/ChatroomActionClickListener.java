/*
 * Forwards every click on the attached view to the chatroom activity's onActionClick, passing
 * nothing from the clicked view.
 */
package com.solberix.activities;

import android.view.View;

class ChatroomActionClickListener implements View.OnClickListener {
    final ChatroomActivity activity;

    ChatroomActionClickListener(ChatroomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onActionClick();
    }
} //End of ChatroomActionClickListener
