/*
 * Opens the message's file through FileOpenIntentHelper.openFile, passing the message text and the
 * clicked view's context. Any exception is printed and swallowed.
 */
package com.solberix.adapters;

import android.view.View;

import com.solberix.helpers.FileOpenIntentHelper;
import com.solberix.models.OneOnOneMessage;

/**
 * Opens the message's file in an appropriate app for it.
 */
class OneToOneFileOpenListener implements View.OnClickListener {
    final OneToOneMessageAdapter adapter;
    final OneOnOneMessage message;

    OneToOneFileOpenListener(OneToOneMessageAdapter adapter, OneOnOneMessage message) {
        this.adapter = adapter;
        this.message = message;
    }

    @Override
    public void onClick(View view) {
        try {
            FileOpenIntentHelper.openFile(view.getContext(), message.message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
