/*
 * Holds the name, message, time, image and status views of one row that shows an image beside
 * text.
 */
package com.solberix.adapters;

import android.widget.ImageView;
import android.widget.TextView;

class ImageTextViewHolder {
    public TextView nameView;
    public TextView messageView;
    public TextView timeView;
    public ImageView imageView;
    public TextView statusView;
}
