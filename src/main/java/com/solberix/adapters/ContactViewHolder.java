/*
 * Holds the avatar, name, time, checkbox and icon views of one contact row so that each is found
 * once and then reused.
 */
package com.solberix.adapters;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.solberix.custom.RoundedImageView;

class ContactViewHolder {
    public RoundedImageView avatarView;
    public TextView nameView;
    public TextView timeView;
    public CheckBox checkBox;
    public ImageView iconView;
}
