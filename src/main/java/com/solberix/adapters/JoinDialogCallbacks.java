/*
 * Closes the progress dialog shown while joining a chatroom. The success and failure callbacks act
 * the same way: each dismisses the dialog if it is non-null. The dialog therefore closes on either
 * outcome, and a null dialog is tolerated.
 */
package com.solberix.adapters;

import android.app.ProgressDialog;

import com.solberix.interfaces.CometchatCallbacks;

    class JoinDialogCallbacks implements CometchatCallbacks
    {
        final ChatroomJoinSpan span;
        final ProgressDialog dialog;

        JoinDialogCallbacks(ChatroomJoinSpan span, ProgressDialog dialog) {
            this.span = span;
            this.dialog = dialog;
        }

        @Override public void successCallback()
        {
            if (dialog != null)
                dialog.dismiss();
        }

        @Override public void failCallback()
        {
            if (dialog != null)
                dialog.dismiss();
        }
    }
