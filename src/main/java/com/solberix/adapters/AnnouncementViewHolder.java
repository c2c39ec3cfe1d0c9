/*
 * Holds the content, time and toggle text views of one announcement row.
 */
package com.solberix.adapters;

import android.widget.TextView;

class AnnouncementViewHolder {
    public TextView contentView;
    public TextView timeView;
    public TextView toggleView;
}
