/*
 * Handles the server's reply to a name change made from an alert dialog. On success it sets the
 * session heartbeat flag to "1" and shows the new name in the fragment. It also records the name
 * in the session and in preferences under USER_NAME, then closes the dialog.
 */
package com.solberix.fragments;

import android.app.AlertDialog;
import android.widget.Toast;

import com.solberix.helpers.PreferenceHelper;
import com.solberix.interfaces.VolleyAjaxCallbacks;
import com.solberix.utils.SessionData;

class NameChangeCallback implements VolleyAjaxCallbacks {
	final String userName;
	final AlertDialog dialog ;
	final SettingsFragment settingsFragment;
	
	NameChangeCallback(SettingsFragment settingsFragment,String userName,AlertDialog dialog){
		this.settingsFragment=settingsFragment;
		this.userName= userName;
		this.dialog = dialog;
	}
	
	@Override
	public void successCallback(String response) {
		SessionData.getInstance().setUserInfoHeartBeatFlag("1");
		settingsFragment.userNameView.setText(userName);
		SessionData.getInstance().setName(userName);
		PreferenceHelper.save("USER_NAME", userName);
		dialog.dismiss();
	}

	@Override
	public void failCallback(String response, boolean isHttpErrorCode) {
		// Failures that are not HTTP errors do nothing, so the dialog stays open.
		if(isHttpErrorCode){	
			Toast.makeText(settingsFragment.getActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
			dialog.dismiss();
		}	            }
}
