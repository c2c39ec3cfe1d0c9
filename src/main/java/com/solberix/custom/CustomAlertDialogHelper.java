/*
 * Builds and shows an AlertDialog around a caller's view. Each button tap goes to one
 * OnAlertDialogButtonClickListener, together with the dialog, the view, the button id and the
 * caller's tag. The title and each button are added only when their text is not an empty string.
 */
package com.solberix.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.solberix.interfaces.OnAlertDialogButtonClickListener;

public class CustomAlertDialogHelper implements View.OnClickListener {
    private OnAlertDialogButtonClickListener listener;
    private AlertDialog dialog;
    private View view;
    private int tag;

    public CustomAlertDialogHelper(Context context, String title, View view,
                                   String positiveButtonText, String neutralButtonText, String negativeButtontext,
                                   OnAlertDialogButtonClickListener listener, int tag) {
        this.listener = listener;
        this.view = view;
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setView(view);
        if (!title.equals(""))
            b.setTitle(title);
        if (!positiveButtonText.equals(""))
            b.setPositiveButton(positiveButtonText, null);
        if (!negativeButtontext.equals(""))
            b.setNegativeButton(negativeButtontext, null);
        if (!neutralButtonText.equals(""))
            b.setNeutralButton(neutralButtonText, null);

        dialog = b.create();
        // The dialog must be shown before getButton returns its buttons.
        dialog.show();
        this.tag = tag;
        // Setting the button's own click listener replaces the dialog's built-in handling, so the
        // dialog does not dismiss by itself and the listener decides when to close it. Setting the
        // id to the matching BUTTON_ constant lets onClick report which button was tapped.
        Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btn.setId(AlertDialog.BUTTON_POSITIVE);
        btn.setOnClickListener(this);
        btn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        btn.setId(AlertDialog.BUTTON_NEGATIVE);
        btn.setOnClickListener(this);
        btn = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        btn.setId(AlertDialog.BUTTON_NEUTRAL);
        btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        listener.onButtonClick(dialog, view, v.getId(), tag);
    }

}
