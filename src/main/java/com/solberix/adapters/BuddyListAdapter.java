/*
 * Shows buddies with name, status message, avatar, presence icon and an unread-count badge. Each
 * row is built once and its views are kept in a ChatroomViewHolder tag, so recycled rows skip the
 * lookups. The badge colour comes from the mobile theme or CSS held by JsonPhp, with a fixed
 * colour used when neither is set.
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

import com.solberix.custom.RoundedImageView;
import com.solberix.factories.LocalStorageFactory;
import com.solberix.jsonphp.Css;
import com.solberix.jsonphp.JsonPhp;
import com.solberix.jsonphp.MobileTheme;
import com.solberix.models.Buddy;
import com.wespeek.chat.R;

import java.util.List;

/**
 * ArrayAdapter class responsible for populating a ListView of chat users
 *
 */
public class BuddyListAdapter extends ArrayAdapter<Buddy> {

    /**
     * The layout id given to super is not used for rows, since getView inflates the same layout
     * itself.
     */
    public BuddyListAdapter(Context context, List<Buddy> buddies) {
        super(context, R.layout.custom_list_item_one_on_one, buddies);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.ArrayAdapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatroomViewHolder viewHolder;

        // check if the view already exists then reuse it instead of inflating a new one
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_list_item_one_on_one, parent, false);
            viewHolder = new ChatroomViewHolder();
            viewHolder.avatarView = (RoundedImageView) convertView.findViewById(R.id.imageViewUserAvatar);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.textviewUserName);
            viewHolder.messageView = (TextView) convertView.findViewById(R.id.textviewUserStatus);
            viewHolder.statusView = (ImageView) convertView.findViewById(R.id.imageViewStatusIcon);
            // Despite the field name, timeView holds the unread-count badge.
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.textviewSingleChatUnreadCount);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChatroomViewHolder) convertView.getTag();
        }
        // Get the Buddy object for this specified ListView position
        Buddy buddy = getItem(position);
        viewHolder.nameView.setText(Html.fromHtml(buddy.name));
        viewHolder.messageView.setText(Html.fromHtml(buddy.statusMessage));
        LocalStorageFactory.getPicassoInstance().load(buddy.avatarURL).placeholder(R.drawable.default_avatar)
                .resize(55, 55).into(viewHolder.avatarView);
        // GONE removes the badge's space when there are no unread messages.
        if (buddy.unreadCount == 0) {

            viewHolder.timeView.setVisibility(View.GONE);
        } else {

            // The badge background must be a GradientDrawable or this cast throws
            // ClassCastException; only its colour is changed.
            GradientDrawable shape = (GradientDrawable) viewHolder.timeView.getBackground();
            MobileTheme mobileTheme = JsonPhp.getInstance().getMobileTheme();
            Css css = JsonPhp.getInstance().getCss();
            // The colour is picked in this order: the theme's action bar colour if it is set, else
            // the CSS tab title background, else the fixed fallback. Color.parseColor throws
            // IllegalArgumentException on a string it cannot parse.
            shape.setColor(Color.parseColor(mobileTheme != null && mobileTheme.getActionbarColor() != null ? mobileTheme.getActionbarColor() : css != null ? css.getTabTitleBackground() : "#002832"));
            viewHolder.timeView.setVisibility(View.VISIBLE);
            viewHolder.timeView.setText(String.valueOf(buddy.unreadCount));
        }
        // "invisible" shares the offline icon, unknown statuses show as available, and a null
        // status throws NullPointerException.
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
