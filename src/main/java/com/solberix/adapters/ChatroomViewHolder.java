/*
 * Holds references to the name, message, time, avatar and status views of one chatroom row.
 */
package com.solberix.adapters;

import android.widget.ImageView;
import android.widget.TextView;

import com.solberix.custom.RoundedImageView;

class ChatroomViewHolder {
    public TextView nameView;
    public TextView messageView;
    public TextView timeView;
    public RoundedImageView avatarView;
    public ImageView statusView;
}
