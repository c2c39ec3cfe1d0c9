/*
 * On click, passes the stored layout to the activity's keyboardHelper.showKeyboard; the layout is
 * fixed when the listener is built.
 */
package com.solberix.activities;

import android.view.View;
import android.widget.RelativeLayout;

class ShowKeyboardClickListener implements View.OnClickListener {
    final ChatroomActivity activity;
    final RelativeLayout layout;

    ShowKeyboardClickListener(ChatroomActivity activity, RelativeLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        activity.keyboardHelper.showKeyboard(layout);
    }
} //End of ShowKeyboardClickListener
