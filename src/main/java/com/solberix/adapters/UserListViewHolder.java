/*
 * Keeps one user row's name and avatar views, together with the adapter that created the row.
 */
package com.solberix.adapters;

import android.widget.TextView;

import com.solberix.custom.RoundedImageView;

class UserListViewHolder {
	final ChatroomUsersListAdapter adapter;
	UserListViewHolder(ChatroomUsersListAdapter adapter) {
		this.adapter = adapter;
	}

	TextView nameView;
	RoundedImageView avatarView;
}
