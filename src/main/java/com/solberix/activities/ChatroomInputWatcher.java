/*
 * Watches the chatroom's text input and, once a stored version code reaches a threshold, shows
 * either the empty-input button or the send button depending on whether the field holds any text.
 * Only onTextChanged does any work.
 */
package com.solberix.activities;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.solberix.helpers.PreferenceHelper;

class ChatroomInputWatcher implements TextWatcher {
    final ChatroomActivity activity;

    ChatroomInputWatcher(ChatroomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * An empty or missing stored value skips the swap. A non-numeric value makes Integer.parseInt
     * throw NumberFormatException, which escapes to the caller.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only newer server versions swap the buttons while typing
        if (!TextUtils.isEmpty(PreferenceHelper.get("VERSION_CODE_VALUE")) && Integer.parseInt(PreferenceHelper.get("VERSION_CODE_VALUE")) >= 564) {
            // The field length, not the number of characters just inserted, decides which
            // button shows.
            if (s.length() > 0) {
                // Both buttons are switched together, so exactly one of them is visible after any
                // edit.
                activity.emptyInputButton.setVisibility(View.INVISIBLE);
                activity.sendButton.setVisibility(View.VISIBLE);
            } else {
                activity.emptyInputButton.setVisibility(View.VISIBLE);
                activity.sendButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
