/*
 * Sends the status picked from a dialog list to the server, and StatusSendCallback handles the
 * reply.
 */
package com.solberix.fragments;

import android.content.DialogInterface;

import com.solberix.factories.URLFactory;
import com.solberix.helpers.VolleyHelper;

class StatusSelectListener implements DialogInterface.OnClickListener {
	String selectedStatus;
	final SettingsFragment settingsFragment;
	final String statuses[];

	StatusSelectListener(SettingsFragment settingsFragment, String statuses[]) {
		this.settingsFragment = settingsFragment;
		this.statuses = statuses;
	}

	@Override
	public void onClick(DialogInterface dialog, final int whichButton) {
		// Stored in a field before the request starts because StatusSendCallback reads it back
		// through this listener when the reply arrives.
		selectedStatus = statuses[whichButton];
		VolleyHelper volleyHelper  = new VolleyHelper(settingsFragment.getActivity(),URLFactory.getSendOneToOneMessageURL(),new  StatusSendCallback(this));
		volleyHelper.addNameValuePair("status", selectedStatus);
		volleyHelper.sendAjax();
		dialog.dismiss();
	}
}
