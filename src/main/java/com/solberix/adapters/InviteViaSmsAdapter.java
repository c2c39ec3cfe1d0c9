/*
 * Lists phone contacts for SMS invites, each row showing the contact's name as HTML-rendered text
 * and the phone number as plain text. Rows are recycled through a TitleSubtitleViewHolder kept in
 * the view's tag.
 */
package com.solberix.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solberix.pojos.ContactPojo;
import com.wespeek.chat.R;

import java.util.ArrayList;
import java.util.List;

/**
 * ArrayAdapter class responsible for populating a ListView of contacts to invite via SMS
 *
 */
public class InviteViaSmsAdapter extends ArrayAdapter<ContactPojo> {

    private ArrayList<Integer> selectedIndices;

    public InviteViaSmsAdapter(Context context, List<ContactPojo> contactPojos) {
        // Layout id 0 is passed because getView inflates its own row layout.
        super(context, 0, contactPojos);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.ArrayAdapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TitleSubtitleViewHolder viewHolder;
        // check if the view already exists then reuse it instead of inflating a new one
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_list_item_sms_invite, parent, false);
            viewHolder = new TitleSubtitleViewHolder();
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.textViewUserToInvite);
            viewHolder.subtitleView = (TextView) convertView.findViewById(R.id.textViewUserStatusToInvite);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TitleSubtitleViewHolder) convertView.getTag();
        }

        ContactPojo contactPojo = getItem(position);
        // Only the name goes through Html.fromHtml; the phone number is shown exactly as stored.
        viewHolder.titleView.setText(Html.fromHtml(contactPojo.name));
        viewHolder.subtitleView.setText(contactPojo.phone);

        return convertView;
    }

}
