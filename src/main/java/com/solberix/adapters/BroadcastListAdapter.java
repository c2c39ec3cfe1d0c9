/*
 * Shows buddies as checkable rows and keeps its own list of selected user ids, separate from the
 * buddy list it displays. Callers change the selection with toggleInvite and read it back through
 * the count and list getters. getView recomputes each row's checkbox from that list, keyed by the
 * buddy id as a string. Rows are recycled through a view holder, so every bound field is rewritten
 * on each bind.
 */
package com.solberix.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.solberix.custom.RoundedImageView;
import com.solberix.factories.LocalStorageFactory;
import com.solberix.models.Buddy;
import com.wespeek.chat.R;

import java.util.ArrayList;
import java.util.List;

/**
 * ArrayAdapter class responsible for populating a ListView of chat users
 * that can be selected for a broadcast
 *
 */
public class BroadcastListAdapter extends ArrayAdapter<Buddy> {

    /**
     * Holds ids as strings, so they must match String.valueOf(buddy.buddyId) for a row to show as
     * checked.
     */
    private ArrayList<String> invitedUsers = new ArrayList<String>();

    /**
     * Layout id 0 is passed because getView inflates its own row layout.
     */
    public BroadcastListAdapter(Context context, List<Buddy> buddies, ArrayList<String> invitedUsers) {
        super(context, 0, buddies);
        // A null list starts with an empty selection. Ids are copied one by one, duplicates
        // included, so later changes to the caller's list do not reach this adapter.
        if (invitedUsers != null)
            for (String userId : invitedUsers) {
                this.invitedUsers.add(userId);

            }
    }

    /**
     * ArrayList.remove(Object) drops only the first match. If an id was passed in twice, one
     * toggle leaves it selected and the count drops by just one.
     */
    public void toggleInvite(String userId) {
        if (invitedUsers.contains(userId)) {
            invitedUsers.remove(userId);
        } else {
            invitedUsers.add(userId);
        }
    }

    public int getInvitedUsersCount() {
        return invitedUsers.size();
    }

    /**
     * Returns the adapter's own list, so changes made by the caller alter the selection directly.
     */
    public ArrayList<String> getInviteUsersList() {
        return invitedUsers;
    }

    public void clearInviteList() {
        invitedUsers.clear();
    }

    /*
         * (non-Javadoc)
         *
         * @see android.widget.ArrayAdapter#getView(int, android.view.View,
         * android.view.ViewGroup)
         */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OneToOneViewHolder viewHolder;
        // check if the view already exists then reuse it instead of inflating a new one
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_broadcast_list_item,
                    parent, false);
            viewHolder = new OneToOneViewHolder();
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.textViewUserToInvite);
            viewHolder.messageView = (TextView) convertView.findViewById(R.id.textViewUserStatusToInvite);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBoxInviteUser);
            viewHolder.statusView = (ImageView) convertView.findViewById(R.id.imageViewStatusIconToInvite);
            viewHolder.avatarView = (RoundedImageView) convertView.findViewById(R.id.imageViewUserAvatar);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (OneToOneViewHolder) convertView.getTag();
        }
        Buddy buddy = getItem(position);
        // The id is turned into a string once and used both for the checked state and for the
        // checkbox tag.
        String userId = String.valueOf(buddy.buddyId);
        LocalStorageFactory.getPicassoInstance().load(buddy.avatarURL).placeholder(R.drawable.default_avatar)
                .resize(55, 55).into(viewHolder.avatarView);
        viewHolder.nameView.setText(Html.fromHtml(buddy.name));
        viewHolder.messageView.setText(Html.fromHtml(buddy.statusMessage));
        // Recycled rows keep the previous checkbox state, so it is set from the selection on every
        // bind.
        viewHolder.checkBox.setChecked(invitedUsers.contains(userId));
        viewHolder.checkBox.setTag(userId);
        // Switching on a String throws NullPointerException if status is null. "invisible" shares
        // the offline icon, and any unknown status shows the available icon.
        switch (buddy.status) {
            case "available":
                viewHolder.statusView.setImageResource(R.drawable.ic_user_available);
                break;

            case "away":
                viewHolder.statusView.setImageResource(R.drawable.ic_user_away);
                break;

            case "busy":
                viewHolder.statusView.setImageResource(R.drawable.ic_user_busy);
                break;

            case "offline":
                viewHolder.statusView.setImageResource(R.drawable.ic_user_offline);
                break;

            case "invisible":
                viewHolder.statusView.setImageResource(R.drawable.ic_user_offline);
                break;

            default:
                viewHolder.statusView.setImageResource(R.drawable.ic_user_available);
                break;
        }
        return convertView;
    }

}
