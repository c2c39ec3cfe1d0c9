/*
 * Holds the title and subtitle text views of a two-line row.
 */
package com.solberix.adapters;

import android.widget.TextView;

class TitleSubtitleViewHolder {
    public TextView titleView;
    public TextView subtitleView;
}
