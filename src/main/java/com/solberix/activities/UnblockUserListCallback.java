/*
 * Fills the unblock screen from the server's user list. The reply is a JSON object whose values
 * each hold an "id" and a "name". These are gathered into two lists, then the list view is
 * refreshed and the progress hidden.
 */
package com.solberix.activities;

import com.solberix.interfaces.VolleyAjaxCallbacks;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

class UnblockUserListCallback
implements VolleyAjaxCallbacks {
   final UnblockuserActivity activity;

   UnblockUserListCallback(UnblockuserActivity unblockuserActivity) {
      this.activity = unblockuserActivity;
   }

   @Override
   public void failCallback(String response, boolean noInternet) {
      this.activity.hideProgress();
   }

   @Override
   public void successCallback(String response) {
      try {
         // New lists replace the old ones, so a repeated load starts from empty instead of
         // appending.
         this.activity.userNames = new ArrayList<>();
         this.activity.userIds = new ArrayList<>();
         JSONObject usersJson = new JSONObject(response);
         Iterator<String> iterator = usersJson.keys();
         while (iterator.hasNext()) {
            JSONObject userJson = usersJson.getJSONObject(iterator.next());
            // Ids and names are added in step, so index i in both lists refers to the same user.
            this.activity.userIds.add(userJson.getString("id"));
            this.activity.userNames.add(userJson.getString("name"));
         }
         this.activity.refreshList();
         this.activity.hideProgress();
         return;
      }
      catch (Exception e) {
         e.printStackTrace();
         return;
      }
   }
}
