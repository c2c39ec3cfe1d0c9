package com.solberix.interfaces;

import android.app.AlertDialog;
import android.view.View;

/**
 * Told of a click on a button of a {@link com.solberix.custom.CustomAlertDialogHelper} dialog:
 * the dialog, its view, the button (AlertDialog.BUTTON_POSITIVE, _NEGATIVE or _NEUTRAL) and the
 * tag the dialog was made with.
 */
public interface OnAlertDialogButtonClickListener {
    /**
     * The tag tells apart the dialogs that share one listener.
     */
    void onButtonClick(AlertDialog dialog, View view, int buttonId, int tag);
}
