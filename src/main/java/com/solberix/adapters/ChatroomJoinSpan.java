/*
 * Makes a clickable span that joins a chatroom from a one-to-one message. A click does nothing
 * unless id, name and password are all non-null; an empty string still counts as present. It shows
 * a non-cancelable progress dialog, then asks ChatroomManager to join, passing a
 * JoinDialogCallbacks that closes the dialog on either outcome. If anything throws before or
 * during the join call, the dialog is dismissed here instead.
 */
package com.solberix.adapters;

import android.app.ProgressDialog;
import android.text.style.ClickableSpan;
import android.view.View;

import com.solberix.jsonphp.JsonPhp;
import com.solberix.plugins.ChatroomManager;

class ChatroomJoinSpan extends ClickableSpan {
    final OneToOneMessageAdapter adapter;
    final String roomId;
    final String roomName;
    final String roomPassword;

    ChatroomJoinSpan(OneToOneMessageAdapter adapter, String id, String name, String password) {
        this.adapter = adapter;
        roomId = id;
        roomName = name;
        roomPassword = password;

    }

    @Override
    public void onClick(View view) {

        // Any null field makes the click a silent no-op; no dialog or error is shown.
        if (roomId != null && roomName != null && roomPassword != null) {
            ProgressDialog progressDialog = null;
            try {
                // The dialog is created before the join call, so the catch block below can dismiss
                // it if the join throws.
                progressDialog = ProgressDialog.show(adapter.context, "", JsonPhp.getInstance().getLang().getMobile().get30());
                progressDialog.setCancelable(false);
                // roomId must parse as a long; a NumberFormatException is caught below and the
                // dialog is then dismissed.
                ChatroomManager.joinChatroom(Long.parseLong(roomId), roomName, roomPassword, 1, adapter.context, new JoinDialogCallbacks(this, progressDialog));
            } catch (Exception e) {
                e.printStackTrace();
                // progressDialog stays null when ProgressDialog.show itself threw, so the null
                // check prevents a second exception.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }
    }
}
