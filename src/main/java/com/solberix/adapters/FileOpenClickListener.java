/*
 * Opens a message's file when its view is tapped. message.message is passed to
 * FileOpenIntentHelper.openFile with the tapped view's context, and any exception is printed
 * rather than thrown.
 */
package com.solberix.adapters;

import android.view.View;

import com.solberix.helpers.FileOpenIntentHelper;
import com.solberix.models.ChatroomMessage;

class FileOpenClickListener implements View.OnClickListener {
	final ChatroomMessageAdapter adapter;
	final ChatroomMessage message;
	
	FileOpenClickListener(ChatroomMessageAdapter adapter, ChatroomMessage message) {
		super();
		this.adapter = adapter;
		this.message = message;
	}

	@Override
	public void onClick(View v) {
		try {
			FileOpenIntentHelper.openFile(v.getContext(), message.message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
