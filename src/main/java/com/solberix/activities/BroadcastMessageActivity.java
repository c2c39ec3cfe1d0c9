/*
 * Lets the user tick stored buddies in a searchable list and send them one message in a single
 * request. The adapter starts with a copy of all buddies, and each search refills it from the full
 * list. The ticked ids are tracked through toggleInvite with the row checkbox's tag. Sending needs
 * at least one tick and non-blank text, then a confirmation dialog, before the ids and the message
 * are posted. Only a "result" of "0" closes the screen.
 */
package com.solberix.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import com.solberix.adapters.BroadcastListAdapter;
import com.solberix.custom.ConfirmationWindow;
import com.solberix.factories.URLFactory;
import com.solberix.helpers.VolleyHelper;
import com.solberix.interfaces.VolleyAjaxCallbacks;
import com.solberix.models.Buddy;
import com.wespeek.chat.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Sends one message to the contacts ticked in the list (the stored buddies), which the search
 * narrows by name; the ticks stay while the search changes.
 */
public class BroadcastMessageActivity extends Activity {
   SearchView searchView;
   /**
    * The full list, loaded once in onCreate. Search always filters from this list, never from what
    * the adapter currently shows.
    */
   private List<Buddy> buddies;
   private BroadcastListAdapter adapter;
   private EditText messageInput;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setTitle(R.string.broadcast_message);
      setContentView(R.layout.activity_broadcast_message);
      this.buddies = Buddy.getAll();
      // The adapter gets its own copy, so its clear and add calls during search leave buddies
      // whole for later queries.
      this.adapter = new BroadcastListAdapter(this, new ArrayList<>(this.buddies), null);
      ListView list = (ListView)findViewById(R.id.broadcastList);
      list.setAdapter(this.adapter);
      // A tap anywhere on the row flips the box and toggles the id held in the box's tag. This
      // keeps the visible tick and the adapter's invite set changed together.
      list.setOnItemClickListener((parent, view, position, id) -> {
         CheckBox checkBox = (CheckBox)view.findViewById(R.id.checkBoxInviteUser);
         checkBox.setChecked(!checkBox.isChecked());
         this.adapter.toggleInvite(checkBox.getTag().toString());
      });
      this.searchView = (SearchView)findViewById(R.id.searchView);
      this.searchView.setOnQueryTextFocusChangeListener(new SearchViewFocusListener(this));
      this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
         @Override
         public boolean onQueryTextSubmit(String query) {
            // Returning false leaves submit to the view's default handling; filtering has already
            // happened on each text change.
            return false;
         }

         @Override
         public boolean onQueryTextChange(String query) {
            search(query);
            return true;
         }
      });
      this.messageInput = (EditText)findViewById(R.id.messageInput);
      findViewById(R.id.sendButton).setOnClickListener(view -> confirmSend());
   }

   /** Lists the buddies whose name holds the query. */
   private void search(String query) {
      // Lowercasing with Locale.ROOT makes matching independent of the device language.
      String part = query.toLowerCase(Locale.ROOT);
      this.adapter.clear();
      for (Buddy buddy : this.buddies) {
         // Names are rendered from HTML to plain text before matching, so entities compare as the
         // characters they show. An empty query matches every buddy, because contains("") is true.
         if (Html.fromHtml(buddy.name).toString().toLowerCase(Locale.ROOT).contains(part)) {
            this.adapter.add(buddy);
         }
      }
   }

   private void confirmSend() {
      // Trimmed, so a message of only spaces counts as empty and is refused below.
      final String message = this.messageInput.getText().toString().trim();
      if (this.adapter.getInvitedUsersCount() == 0 || message.isEmpty()) {
         Toast.makeText(this, R.string.broadcast_incomplete, Toast.LENGTH_SHORT).show();
         return;
      }
      // Nothing is sent unless the user confirms; the message is captured as it was when the
      // dialog opened.
      ConfirmationWindow confirmation = new ConfirmationWindow(this, getString(R.string.action_send), getString(R.string.action_cancel)) {
         @Override
         protected void setPositiveResponse() {
            send(message);
         }
      };
      // The count of ticked users is formatted into the confirmation text.
      confirmation.setMessage(getString(R.string.broadcast_confirm, this.adapter.getInvitedUsersCount()));
      confirmation.show();
   }

   private void send(String message) {
      VolleyHelper request = new VolleyHelper(this, URLFactory.getBroadcastMessageURL(), new VolleyAjaxCallbacks() {
         @Override
         public void successCallback(String response) {
            try {
               // Any other result value, a missing key, or an answer that isn't JSON falls through
               // to failCallback below, so all of them show the same failure toast.
               if ("0".equals(new JSONObject(response).getString("result"))) {
                  Toast.makeText(getApplicationContext(), R.string.broadcast_sent, Toast.LENGTH_SHORT).show();
                  finish();
                  return;
               }
            }
            catch (JSONException e) {
               // not sent
            }
            failCallback(response, false);
         }

         @Override
         public void failCallback(String response, boolean noInternet) {
            Toast.makeText(getApplicationContext(), R.string.broadcast_failed, Toast.LENGTH_SHORT).show();
         }
      });
      // Ticked ids go as one comma-joined field, e.g. "12,40" for two buddies.
      request.addNameValuePair("to", TextUtils.join(",", this.adapter.getInviteUsersList()));
      request.addNameValuePair("message", message);
      request.sendAjax();
   }
}
