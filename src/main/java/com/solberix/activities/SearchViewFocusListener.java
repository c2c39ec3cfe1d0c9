/*
 * Manages the broadcast screen's search view. Losing focus with an empty query collapses it to its
 * icon; a non-empty query keeps it expanded.
 */
package com.solberix.activities;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;

class SearchViewFocusListener
implements View.OnFocusChangeListener {
   final BroadcastMessageActivity activity;

   SearchViewFocusListener(BroadcastMessageActivity broadcastMessageActivity) {
      this.activity = broadcastMessageActivity;
   }

   @Override
   @SuppressLint(value={"NewApi"})
   public void onFocusChange(View view, boolean hasFocus) {
      if (!hasFocus) {
         if (TextUtils.isEmpty(this.activity.searchView.getQuery())) {
            this.activity.searchView.setIconified(true);
         }
         return;
      }
      // On gaining focus, an already expanded view is set expanded again and an iconified one is
      // left as is.
      if (!this.activity.searchView.isIconified()) {
         this.activity.searchView.setIconified(false);
      }
   }
}
