package com.solberix.adapters;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * ViewHolder class to store details of each row.
 * It keeps the following in a tag ie
 * <br> ImageView 	= icon
 * <br> TextView 	= Title
 * 
 *
 */
class WallpaperViewHolder {
	
	ImageView iconView;
	TextView titleView;
	/**
	 * Holds the owning adapter.
	 */
	final WallpaperAdpater adapter;

	WallpaperViewHolder(WallpaperAdpater adapter) {
		this.adapter = adapter;
	}
	
}
