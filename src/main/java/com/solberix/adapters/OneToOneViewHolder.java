/*
 * Holds the name, message, avatar, checkbox and status views of one one-to-one list row.
 */
package com.solberix.adapters;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.solberix.custom.RoundedImageView;

class OneToOneViewHolder {
    public TextView nameView;
    public TextView messageView;
    public RoundedImageView avatarView;
    public CheckBox checkBox;
    public ImageView statusView;
}
