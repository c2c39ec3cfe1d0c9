package com.solberix.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solberix.custom.RoundedImageView;
import com.solberix.factories.LocalStorageFactory;
import com.solberix.pojos.ChatroomMembers;
import com.wespeek.chat.R;

import java.util.ArrayList;

/**
 * ArrayAdapter class responsible for populating a ListView of chatroom members
 *
 */
public class ChatroomUsersListAdapter extends ArrayAdapter<ChatroomMembers> {
    /**
     * Obtained once from the context rather than per row.
     */
    LayoutInflater inflater;

    /**
     * Parameterized constructor of the adapter
     *
     * @param context   Calling context
     * @param users     array list containing the chatroom members to show
     */
    public ChatroomUsersListAdapter(Context context, ArrayList<ChatroomMembers> users) {
        super(context, 0, users);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.ArrayAdapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserListViewHolder viewHolder;

        // check if the view already exists then reuse it instead of inflating a new one
        if (convertView == null) {
            // Inflated with a null parent, so layout params from the row's root in the XML are not
            // applied.
            convertView = inflater.inflate(R.layout.custom_list_item_chatroom_members, null);
            // This holder takes the adapter in its constructor, unlike the other holders.
            viewHolder = new UserListViewHolder(this);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.textViewChatroomMemberName);
            viewHolder.avatarView = (RoundedImageView) convertView.findViewById(R.id.imageViewShowUserAvatar);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (UserListViewHolder) convertView.getTag();
        }
        // Get the member object for this specified ListView position
        ChatroomMembers user = getItem(position);
        viewHolder.nameView.setText(Html.fromHtml(user.getName()));
        // Member avatars are loaded smaller, at 42x42, with the same default placeholder.
        LocalStorageFactory.getPicassoInstance().load(user.getAvatarUrl())
                .placeholder(R.drawable.default_avatar).resize(42, 42)
                .into(viewHolder.avatarView);

        return convertView;
    }

}
