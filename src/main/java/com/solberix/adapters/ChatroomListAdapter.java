/*
 * Shows chatrooms with name, online count, a label, an unread badge and a type-dependent image.
 * The holder's field names do not match their content: messageView holds the unread badge,
 * timeView the online count and statusView the label. The badge is coloured like the buddy list's,
 * taking the theme colour first, then the CSS colour, then a fixed fallback.
 */
package com.solberix.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solberix.jsonphp.Css;
import com.solberix.jsonphp.JsonPhp;
import com.solberix.jsonphp.MobileTheme;
import com.solberix.models.Chatroom;
import com.wespeek.chat.R;

import java.util.List;

/**
 * ArrayAdapter class responsible for populating a ListView of chatrooms
 *
 */
public class ChatroomListAdapter extends ArrayAdapter<Chatroom> {

    public ChatroomListAdapter(Context context, List<Chatroom> chatrooms) {
        super(context, R.layout.custom_list_item_chatrooms, chatrooms);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.ArrayAdapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageTextViewHolder viewHolder;
        // check if the view already exists then reuse it instead of inflating a new one
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_list_item_chatrooms, parent, false);
            viewHolder = new ImageTextViewHolder();
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.textviewChatroomName);
            viewHolder.messageView = (TextView) convertView.findViewById(R.id.textviewChatroomUnreadCount);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.textViewChatroomUsersOnline);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageViewChatoomProtected);
            viewHolder.statusView = (TextView) convertView.findViewById(R.id.textviewUsersOnlineMessage);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ImageTextViewHolder) convertView.getTag();
        }
        // Get the Chatroom object for this specified ListView position
        Chatroom chatroom = getItem(position);

        int unreadCount = chatroom.unreadCount;
        if (unreadCount == 0) {
            // INVISIBLE, unlike GONE, keeps the badge's space, so the row layout does not shift
            // when the count reaches zero.
            viewHolder.messageView.setVisibility(View.INVISIBLE);
        } else {
            GradientDrawable shape = (GradientDrawable) viewHolder.messageView.getBackground();
            MobileTheme mobileTheme = JsonPhp.getInstance().getMobileTheme();
            Css css = JsonPhp.getInstance().getCss();
            // Color.parseColor throws IllegalArgumentException on an unparsable theme or CSS
            // value.
            shape.setColor(Color.parseColor(mobileTheme != null && mobileTheme.getActionbarColor() != null ? mobileTheme.getActionbarColor() : css != null ? css.getTabTitleBackground() : "#002832"));
            viewHolder.messageView.setVisibility(View.VISIBLE);
            viewHolder.messageView.setText(String.valueOf(unreadCount));
        }


        // Only type 1 shows the image; every other type removes it with GONE.
        if (chatroom.type == 1) {
            viewHolder.imageView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.imageView.setVisibility(View.GONE);
        }
        viewHolder.nameView.setText(Html.fromHtml(chatroom.name));
        viewHolder.timeView.setText(String.valueOf(chatroom.onlineCount));
        // The label text comes from JsonPhp's language data with ": " appended, and is rewritten
        // on every bind.
        viewHolder.statusView.setText(JsonPhp.getInstance().getLang().getMobile().get35() + ": ");

        return convertView;
    }

}
