/*
 * Expands or collapses one announcement row on click. The adapter's expandedTags list holds the
 * ids of expanded rows and is shared by every listener of that adapter. A click on a collapsed row
 * lifts the line limit and shows fullText. A click on an expanded row restores the five-line limit
 * and shows shortText.
 */
package com.solberix.adapters;

import android.view.View;

class AnnouncementToggleListener implements View.OnClickListener {
    final AnnouncementListAdapter adapter;
    final AnnouncementViewHolder holder;

    AnnouncementToggleListener(AnnouncementListAdapter adapter, AnnouncementViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        Long announcementId = (Long) holder.contentView.getTag();
        if (adapter.expandedTags.contains(announcementId)) {
            // Five lines matches the threshold AnnouncementTextCheckRunnable uses to decide
            // whether the toggle appears.
            holder.contentView.setMaxLines(5);
            holder.toggleView.setText(adapter.shortText);
            // indexOf returns an int, so this calls remove by position and drops the first
            // matching id from the list.
            adapter.expandedTags.remove(adapter.expandedTags.indexOf(announcementId));
        } else {
            holder.contentView.setMaxLines(Integer.MAX_VALUE);
            holder.toggleView.setText(adapter.fullText);
            adapter.expandedTags.add(announcementId);
        }
    }
}
