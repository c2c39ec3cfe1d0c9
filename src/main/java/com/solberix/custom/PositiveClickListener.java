/*
 * Forwards a tap on a ConfirmationWindow's positive button to its setPositiveResponse hook; the
 * dialog and the which value are ignored.
 */
package com.solberix.custom;

import android.content.DialogInterface;

class PositiveClickListener implements DialogInterface.OnClickListener {
    final ConfirmationWindow window;

    PositiveClickListener(ConfirmationWindow window) {
        super();
        this.window = window;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        window.setPositiveResponse();
    }
}
