/*
 * Lets a tap anywhere on a row flip that row's checkbox and tell the adapter to toggle the user id
 * kept in the checkbox tag.
 */
package com.solberix.activities;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

class UnblockItemClickListener
implements AdapterView.OnItemClickListener {
   final UnblockuserActivity activity;

   UnblockItemClickListener(UnblockuserActivity unblockuserActivity) {
      this.activity = unblockuserActivity;
   }

   @Override
   public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
      CheckBox checkBox = (CheckBox)view.findViewById(com.wespeek.chat.R.id.checkBoxUnblockUser);
      checkBox.setChecked(!checkBox.isChecked());
      // Each row's checkbox needs a non-null tag holding the user id, or toString throws here.
      this.activity.adapter.toggleUnblock(checkBox.getTag().toString());
   }
}
