/*
 * Lists blocked users by display name, with a checkbox per row for unblocking. Display names back
 * the ArrayAdapter, and userIds is a parallel list matched by position. The checked ids live in
 * the adapter's own list. getView reads that list to restore each recycled row's checkbox,
 * toggleUnblock changes it, and getCheckedUsersList exposes it.
 */
package com.solberix.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.wespeek.chat.R;

import java.util.ArrayList;

/**
 * Adapter listing blocked users, each with a checkbox to mark it for unblocking.
 */
public class UnblockUserListAdapter extends ArrayAdapter<String> {

    /**
     * Must have an entry for every position in the display list, since getView reads
     * userIds.get(position).
     */
    private ArrayList<String> userIds;
    private ArrayList<String> checkedUserIds;

    public UnblockUserListAdapter(Context context, ArrayList<String> buddyList, ArrayList<String> userIds, ArrayList<String> checkedUserIds) {
        super(context, 0, buddyList);
        this.userIds = userIds;
        // Copying means later toggles never change the caller's list, and a null argument simply
        // starts with nothing checked.
        this.checkedUserIds = new ArrayList<String>();
        if (null != checkedUserIds) {
            for (String id : checkedUserIds) {
                this.checkedUserIds.add(id);
            }
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        UnblockUserViewHolder holder;
        if (null == view) {
            // The row is inflated once and its views are cached in a holder stored as the view's
            // tag, so recycled rows skip the findViewById lookups.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_list_item_blocked_users, parent, false);
            holder = new UnblockUserViewHolder();
            holder.nameView = (TextView) view.findViewById(R.id.textViewUnblockUserName);
            holder.checkBox = (CheckBox) view.findViewById(R.id.checkBoxUnblockUser);
            view.setTag(holder);
        } else {
            holder = (UnblockUserViewHolder) view.getTag();
        }
        // Names are parsed as HTML, so markup or entities in a name are rendered, not shown raw.
        holder.nameView.setText(Html.fromHtml(getItem(position)));
        String userId = userIds.get(position);
        // The checkbox state is set from the list on every bind, because a recycled row still
        // carries the previous user's state.
        holder.checkBox.setChecked(checkedUserIds.contains(userId));
        holder.checkBox.setTag(userId);
        return view;
    }

    public ArrayList<String> getCheckedUsersList() {
        // Returns the live internal list, so changes made by either side are seen by the other.
        return checkedUserIds;
    }

    public void toggleUnblock(String userId) {
        // remove(Object) drops only the first equal id. If the initial list held "7" twice, one
        // toggle leaves it still checked.
        if (checkedUserIds.contains(userId)) {
            checkedUserIds.remove(userId);
        } else {
            checkedUserIds.add(userId);
        }
    }
}
