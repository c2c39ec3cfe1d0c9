/*
 * Forwards a tap on a ConfirmationWindow's negative button to its setNegativeResponse hook; the
 * dialog and the which value are ignored.
 */
package com.solberix.custom;

import android.content.DialogInterface;

class NegativeClickListener implements DialogInterface.OnClickListener {
    final ConfirmationWindow window;

    NegativeClickListener(ConfirmationWindow window) {
        super();
        this.window = window;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        window.setNegativeResponse();
    }
}
