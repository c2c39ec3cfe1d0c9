/*
 * Dialog button listener that only dismisses the dialog; onClick does not use the stored fragment
 * reference.
 */
package com.solberix.fragments;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

	final SettingsFragment settingsFragment;
	
	CancelClickListener(SettingsFragment settingsFragment){
		this.settingsFragment=settingsFragment;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
