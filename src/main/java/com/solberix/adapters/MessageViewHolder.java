/*
 * Caches the views of one chat message row: left and right layouts, text, name, time, status and
 * type images, an action image, an audio seek bar, an avatar and a progress wheel. The fields are
 * public so the adapter can fill and read them directly.
 */
package com.solberix.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solberix.custom.RoundedImageView;
import com.solberix.emoji.custom.EmojiTextView;
import com.pnikosis.materialishprogress.ProgressWheel;

class MessageViewHolder {
	public View rootView;
	public ImageView statusImage;
	public ImageView avatarImage;
	public ImageView typeImage;
	public ImageView actionImage;
	public TextView statusView;
	public EmojiTextView messageText;
	public TextView nameView;
	public TextView timeView;
	public RelativeLayout leftLayout;
	public RelativeLayout rightLayout;
	public SeekBar audioSeekBar;
	public RoundedImageView avatarView;
	public ProgressWheel progressWheel;
}
