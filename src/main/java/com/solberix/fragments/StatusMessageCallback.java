/*
 * Handles the server's reply to a status-message edit made from an alert dialog, following the
 * same steps as the name-change reply. On success it sets the heartbeat flag to "1", shows the
 * message in the fragment's view, saves it under STATUS_MESSAGE and closes the dialog.
 */
package com.solberix.fragments;

import android.app.AlertDialog;
import android.widget.Toast;

import com.solberix.helpers.PreferenceHelper;
import com.solberix.interfaces.VolleyAjaxCallbacks;
import com.solberix.utils.SessionData;

class StatusMessageCallback implements VolleyAjaxCallbacks {
	final String statusMessage;
	final AlertDialog dialog;
	final SettingsFragment settingsFragment;
	
    StatusMessageCallback (SettingsFragment settingsFragment,String statusMessage, AlertDialog dialog){
    	this.settingsFragment = settingsFragment;
		this.statusMessage = statusMessage;
		this.dialog = dialog;
    }
	@Override
	public void successCallback(String response) {
		SessionData.getInstance().setUserInfoHeartBeatFlag("1");
		settingsFragment.statusMessageView.setText(statusMessage);
		PreferenceHelper.save("STATUS_MESSAGE",statusMessage);
		dialog.dismiss();
	}

	@Override
	public void failCallback(String response, boolean isHttpErrorCode) {
		// Only HTTP errors show the connection toast and close the dialog; other failures are
		// ignored.
		if(isHttpErrorCode){	
			Toast.makeText(settingsFragment.getActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
			dialog.dismiss();
		}
	}
}
