/*
 * Checks, when run, whether an announcement's content needs a "show more" toggle. It reads the
 * announcement id from the content view's tag and records it in the adapter's measuredTags. Only
 * when the text spans more than five lines does it show the toggle with shortText and record the
 * id in ellipsizedTags.
 */
package com.solberix.adapters;

import android.view.View;

class AnnouncementTextCheckRunnable implements Runnable {
    final AnnouncementListAdapter adapter;
    final AnnouncementViewHolder holder;

    AnnouncementTextCheckRunnable(AnnouncementListAdapter adapter, AnnouncementViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void run() {
        Long announcementId = (Long) holder.contentView.getTag();
        adapter.measuredTags.add(announcementId);
        // The test is strictly greater than five: a text of exactly five lines keeps the toggle
        // hidden, while six lines shows it.
        if (holder.contentView.getLineCount() > 5) {
            holder.toggleView.setText(adapter.shortText);
            holder.toggleView.setVisibility(View.VISIBLE);
            adapter.ellipsizedTags.add(announcementId);
        }
    }
}
