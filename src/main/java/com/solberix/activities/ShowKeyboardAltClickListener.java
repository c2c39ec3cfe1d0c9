/*
 * On click, passes the stored layout to the activity's altKeyboardHelper.showKeyboard; the layout
 * is fixed when the listener is built.
 */
package com.solberix.activities;

import android.view.View;
import android.widget.RelativeLayout;

class ShowKeyboardAltClickListener implements View.OnClickListener {
    final ChatroomActivity activity;
    final RelativeLayout layout;

    ShowKeyboardAltClickListener(ChatroomActivity activity, RelativeLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        activity.altKeyboardHelper.showKeyboard(layout);
    }
} //End of ShowKeyboardAltClickListener
