/*
 * Wraps an AlertDialog.Builder as a two-button confirmation. Button taps call the protected hooks
 * setPositiveResponse and setNegativeResponse, which do nothing here and are meant to be
 * overridden in a subclass. A button is added only when its text is not an empty string.
 */
package com.solberix.custom;

import android.app.AlertDialog;
import android.content.Context;

public class ConfirmationWindow {
	private AlertDialog.Builder builder;

	public ConfirmationWindow(Context context, String positiveButtonText,
							  String nagativeButtontext) {
		builder = new AlertDialog.Builder(context);
		if (!positiveButtonText.equals(""))
			builder.setPositiveButton(positiveButtonText, new PositiveClickListener(this));
		if (!nagativeButtontext.equals(""))
			builder.setNegativeButton(nagativeButtontext, new NegativeClickListener(this));
	}

	public void setCancelable(boolean state) {
		if (builder != null)
			builder.setCancelable(state);
	}

	/**
	 * Returns the builder so that callers can keep configuring it before calling show.
	 */
	public AlertDialog.Builder setMessage(String message) {
		return builder.setMessage(message);
	}

	public void show() {
		// Each call to show creates a new dialog from the builder and displays it.
		builder.show();
	}

	protected void setPositiveResponse() {
		/*
		 * to override in subclass For positive button click listener
		 */
	}

	protected void setNegativeResponse() {
		/*
		 * to override in subclass for Negative button click listener
		 */
	}
}
