/*
 * Shows the users the signed-in user has blocked and unblocks the ones ticked. Names and ids are
 * held in two parallel lists that are handed to the adapter. The item listener and the unblock and
 * cancel buttons get this activity. The progress wheel spins from onCreate until hideProgress()
 * stops and hides it. The blocked-users request is sent once, at creation.
 */
package com.solberix.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.solberix.adapters.UnblockUserListAdapter;
import com.solberix.factories.URLFactory;
import com.solberix.helpers.VolleyHelper;
import com.solberix.jsonphp.JsonPhp;
import com.solberix.jsonphp.Lang;
import com.wespeek.chat.R;

import java.util.ArrayList;

/**
 * The users that the signed-in user has blocked, as the site lists them; the ones ticked are
 * unblocked.
 */
public class UnblockuserActivity extends Activity {
   UnblockUserListAdapter adapter;
   Lang config;
   TextView emptyView;
   /**
    * Parallel to userIds: the name at an index belongs to the id at the same index.
    */
   ArrayList<String> userNames = new ArrayList<>();
   ArrayList<String> userIds = new ArrayList<>();
   private ListView list;
   private ProgressWheel progressView;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setTitle(R.string.blocked_users);
      setContentView(R.layout.activity_unblock_user);
      this.config = JsonPhp.getInstance().getLang();
      this.emptyView = (TextView)findViewById(R.id.emptyView);
      this.progressView = (ProgressWheel)findViewById(R.id.progressView);
      this.list = (ListView)findViewById(R.id.blockedUserList);
      this.list.setOnItemClickListener(new UnblockItemClickListener(this));
      findViewById(R.id.unblockButton).setOnClickListener(new UnblockSubmitClickListener(this, getString(R.string.user_unblocked)));
      findViewById(R.id.cancelButton).setOnClickListener(new UnblockCancelClickListener(this));
      // The lists are still empty here, so the list starts blank. The empty view is attached only
      // in refreshList, so its text does not show while loading.
      this.adapter = new UnblockUserListAdapter(this, this.userNames, this.userIds, null);
      this.list.setAdapter(this.adapter);
      this.progressView.spin();
      new VolleyHelper(this, URLFactory.getBlockedUsersURL(), new UnblockUserListCallback(this)).sendAjax();
   }

   /** Lists the users as loaded; when there are none, the empty view says so. */
   void refreshList() {
      // A new adapter is built over the same lists instead of notifying the old one, so any state
      // the old adapter held is dropped.
      this.adapter = new UnblockUserListAdapter(this, this.userNames, this.userIds, null);
      this.list.setAdapter(this.adapter);
      this.list.setEmptyView(this.emptyView);
   }

   void hideProgress() {
      // The wheel stops spinning before it is hidden.
      this.progressView.stopSpinning();
      this.progressView.setVisibility(View.GONE);
   }
}
