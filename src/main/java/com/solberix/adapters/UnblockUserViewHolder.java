package com.solberix.adapters;

import android.widget.CheckBox;
import android.widget.TextView;

/**
 * ViewHolder class to store details of each row.
 * It keeps the following in a tag ie
 *
 * <br> TextView = Name of the user
 * <br> CheckBox = Currently selected or not
 *
 */
class UnblockUserViewHolder {
    /**
     * Filled by UnblockUserListAdapter and stored as the row tag.
     */
    public TextView nameView;
    public CheckBox checkBox;
}
