/*
 * Dismisses the dialog it is attached to on any button press, ignoring which button and the stored
 * fragment.
 */
package com.solberix.fragments;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
	
	final SettingsFragment settingsFragment;
	
	DismissClickListener(SettingsFragment settingsFragment){
		this.settingsFragment = settingsFragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
