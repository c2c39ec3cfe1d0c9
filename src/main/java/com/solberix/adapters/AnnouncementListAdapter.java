/*
 * Renders announcements through a view holder. Three lists keyed by announcement id outlive row
 * recycling: texts already measured, texts too long for five lines, and texts the user expanded.
 * Binding a row for an unmeasured text posts a check runnable, which runs after layout. The row's
 * toggle listener changes the expanded state. Every bind sets the line limit and toggle text from
 * these lists, so a recycled row never keeps another announcement's state.
 */
package com.solberix.adapters;

import android.content.Context;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.wespeek.chat.R;

import java.util.ArrayList;
import java.util.List;

/**
 * ArrayAdapter populating a ListView of the site's announcements (id, text, time in seconds);
 * texts longer than five lines show shortened, with a toggle to read them whole.
 */
public class AnnouncementListAdapter extends ArrayAdapter<JsonObject> {
    /** Announcements whose line count has been checked. */
    final ArrayList<Long> measuredTags = new ArrayList<>();
    /** Announcements too long for five lines. */
    final ArrayList<Long> ellipsizedTags = new ArrayList<>();
    /** Announcements shown whole. */
    final ArrayList<Long> expandedTags = new ArrayList<>();
    /** Toggle texts while shortened and while whole. */
    final String shortText;
    final String fullText;

    public AnnouncementListAdapter(Context context, List<JsonObject> announcements) {
        super(context, R.layout.custom_list_item_announcement, announcements);
        shortText = context.getString(R.string.read_more);
        fullText = context.getString(R.string.show_less);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AnnouncementViewHolder holder;
        // One toggle listener is created per row view and bound to its holder, not to a position.
        // Recycled rows keep that listener.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_list_item_announcement, parent, false);
            holder = new AnnouncementViewHolder();
            holder.contentView = (TextView) convertView.findViewById(R.id.announcementText);
            holder.timeView = (TextView) convertView.findViewById(R.id.announcementTime);
            holder.toggleView = (TextView) convertView.findViewById(R.id.announcementToggle);
            holder.toggleView.setOnClickListener(new AnnouncementToggleListener(this, holder));
            convertView.setTag(holder);
        } else {
            holder = (AnnouncementViewHolder) convertView.getTag();
        }
        JsonObject announcement = getItem(position);
        // contains() compares with equals, so ids match by value even though each boxed Long is a
        // new object.
        Long announcementId = announcement.get("id").getAsLong();
        boolean expanded = expandedTags.contains(announcementId);
        // With recycling, the text view's tag changes on each bind to the announcement the row
        // shows now.
        holder.contentView.setTag(announcementId);
        holder.contentView.setText(Html.fromHtml(announcement.get("text").getAsString()));
        // Texts that are not expanded are cut at 5 lines; expanded ones have no limit.
        holder.contentView.setMaxLines(expanded ? Integer.MAX_VALUE : 5);
        // The time is given in seconds and formatted from milliseconds, so 60 becomes 60000.
        holder.timeView.setText(DateUtils.formatDateTime(getContext(), announcement.get("time").getAsLong() * 1000,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
        if (ellipsizedTags.contains(announcementId)) {
            holder.toggleView.setText(expanded ? fullText : shortText);
            holder.toggleView.setVisibility(View.VISIBLE);
        } else {
            holder.toggleView.setVisibility(View.GONE);
            // Each announcement is measured only once. The check is posted so that it runs after
            // layout, when the text's line count is known.
            if (!measuredTags.contains(announcementId)) {
                holder.contentView.post(new AnnouncementTextCheckRunnable(this, holder));
            }
        }
        return convertView;
    }
}
