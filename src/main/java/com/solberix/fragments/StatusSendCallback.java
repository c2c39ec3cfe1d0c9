/*
 * Applies a status change once the server accepts it. It takes the value from the listener's
 * selectedStatus field, saves it under STATUS and passes it to the fragment's updateStatus.
 */
package com.solberix.fragments;

import android.widget.Toast;

import com.solberix.helpers.PreferenceHelper;
import com.solberix.interfaces.VolleyAjaxCallbacks;
import com.solberix.utils.Logger;

class StatusSendCallback implements VolleyAjaxCallbacks {

	final StatusSelectListener selectListener;
    StatusSendCallback(StatusSelectListener  selectListener){
    	this.selectListener = selectListener;
    }
	@Override
	public void successCallback(String response) {
			PreferenceHelper.save("STATUS", selectListener.selectedStatus);
			Logger.error("new status "+selectListener.selectedStatus);
			selectListener.settingsFragment.updateStatus(selectListener.selectedStatus);
		}

	@Override
	public void failCallback(String response, boolean isHttpErrorCode){
		// Failures that are not HTTP errors are silent, and the saved STATUS is left unchanged on
		// any failure.
		if(isHttpErrorCode){	
			Toast.makeText(selectListener.settingsFragment.getActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
		} 
	}
}
