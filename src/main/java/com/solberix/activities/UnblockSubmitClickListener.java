/*
 * Sends unblock requests for the users checked in the unblock list. An empty list toasts the
 * empty-view text, and nothing checked toasts a config message. Otherwise one request is sent per
 * checked id and the screen closes.
 */
package com.solberix.activities;

import android.view.View;
import android.widget.Toast;

import com.solberix.factories.URLFactory;
import com.solberix.helpers.VolleyHelper;

import java.util.ArrayList;
import java.util.Iterator;

class UnblockSubmitClickListener
implements View.OnClickListener {
   final UnblockuserActivity activity;
   final String successMessage;

   UnblockSubmitClickListener(UnblockuserActivity unblockuserActivity, String message) {
      this.activity = unblockuserActivity;
      this.successMessage = message;
   }

   @Override
   public void onClick(View view) {
      if (this.activity.adapter.getCount() > 0) {
         ArrayList<String> checkedUserIds = this.activity.adapter.getCheckedUsersList();
         if (checkedUserIds.size() != 0) {
            // Each id gets its own VolleyHelper and UnblockResultCallback, so three checked users
            // mean three separate requests.
            Iterator<String> iterator = checkedUserIds.iterator();
            while (iterator.hasNext()) {
               VolleyHelper volleyHelper = new VolleyHelper(this.activity.getApplicationContext(), URLFactory.getUnblockUserURL(), new UnblockResultCallback(this));
               volleyHelper.addNameValuePair("to", iterator.next());
               volleyHelper.sendAjax();
            }
            // The screen closes right after sending, before any reply; replies toast through the
            // application context.
            this.activity.finish();
            return;
         }
         Toast.makeText(this.activity.getApplicationContext(), this.activity.config.getMobile().get67(), Toast.LENGTH_SHORT).show();
         return;
      }
      Toast.makeText(this.activity.getApplicationContext(), this.activity.emptyView.getText(), Toast.LENGTH_SHORT).show();
   }
}
