/*
 * The home screen builds three tabs from the parallel lists tabs and lists, indexed in the order
 * addTab is called, plus a settings tab shown with index -1. Stored buddies and chatrooms fill
 * their adapters at once. Each onResume asks the site again for buddies, chatrooms and
 * announcements. Buddies and chatrooms replace their stored tables, and their adapters then reload
 * from storage; announcements go only to their adapter. Tapping a contact opens
 * SingleChatActivity, and tapping a room goes through openChatroom and joinChatroom.
 */
package com.solberix.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.solberix.adapters.AnnouncementListAdapter;
import com.solberix.adapters.BuddyListAdapter;
import com.solberix.adapters.ChatroomListAdapter;
import com.solberix.factories.URLFactory;
import com.solberix.fragments.SettingsFragment;
import com.solberix.helpers.PreferenceHelper;
import com.solberix.helpers.VolleyHelper;
import com.solberix.interfaces.CometchatCallbacks;
import com.solberix.interfaces.VolleyAjaxCallbacks;
import com.solberix.jsonphp.JsonPhp;
import com.solberix.models.Buddy;
import com.solberix.models.Chatroom;
import com.solberix.plugins.ChatroomManager;
import com.solberix.utils.Logger;
import com.wespeek.chat.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/**
 * The home screen after sign-in: tabs with the user's contacts, the site's chatrooms and its
 * announcements, one list showing at a time. Contacts and rooms show as stored until the site's
 * answer replaces them.
 */
public class CometChatActivity extends Activity {
   /**
    * Parallel to lists: the same index holds a tab and its list. The calls in onCreate make 0
    * contacts, 1 chatrooms and 2 announcements, and the item listeners rely on that order.
    */
   final List<View> tabs = new ArrayList<>();
   final List<ListView> lists = new ArrayList<>();
   BuddyListAdapter buddyAdapter;
   ChatroomListAdapter chatroomAdapter;
   AnnouncementListAdapter announcementAdapter;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setTitle(R.string.home_title);
      setContentView(R.layout.activity_comet_chat);
      this.buddyAdapter = new BuddyListAdapter(this, Buddy.getAll());
      this.chatroomAdapter = new ChatroomListAdapter(this, Chatroom.getAll());
      this.announcementAdapter = new AnnouncementListAdapter(this, new ArrayList<JsonObject>());
      addTab(R.id.contactsTab, R.id.buddyList, this.buddyAdapter);
      addTab(R.id.chatroomsTab, R.id.chatroomList, this.chatroomAdapter);
      addTab(R.id.announcementsTab, R.id.announcementList, this.announcementAdapter);
      // The contacts tab shows first.
      showTab(0);
      // Settings: the fourth tab
      if (savedInstanceState == null) {
         getFragmentManager().beginTransaction().add(R.id.settingsContainer, new SettingsFragment()).commit();
      }
      findViewById(R.id.settingsTab).setOnClickListener(view -> showTab(-1));
      // Index 1 is the chatroom list by the addTab order above.
      this.lists.get(1).setOnItemClickListener((list, row, position, id) -> openChatroom(this.chatroomAdapter.getItem(position)));
      this.lists.get(0).setOnItemClickListener((list, row, position, id) -> {
         Buddy buddy = this.buddyAdapter.getItem(position);
         startActivity(new Intent(this, SingleChatActivity.class).putExtra("BUDDY_ID", buddy.buddyId)
               .putExtra("BUDDY_NAME", buddy.name));
      });
   }

   @Override
   protected void onResume() {
      super.onResume();
      load(URLFactory.getBuddyListURL(), response -> {
         Buddy[] buddies = new Gson().fromJson(response, Buddy[].class);
         // fromJson runs before deleteAll, so an answer that fails to parse throws before storage
         // is touched and the stored buddies stay.
         Buddy.deleteAll();
         for (Buddy buddy : buddies) {
            buddy.save();
         }
         this.buddyAdapter.clear();
         // The adapter reloads from storage rather than from the parsed array, so it shows exactly
         // what was saved.
         this.buddyAdapter.addAll(Buddy.getAll());
      });
      load(URLFactory.getChatroomListURL(), response -> {
         Chatroom[] chatrooms = new Gson().fromJson(response, Chatroom[].class);
         Chatroom.deleteAll();
         for (Chatroom chatroom : chatrooms) {
            chatroom.save();
         }
         this.chatroomAdapter.clear();
         this.chatroomAdapter.addAll(Chatroom.getAll());
      });
      load(URLFactory.getAnnouncementsURL(), response -> {
         // Announcements are not stored; the tab shows only the latest answer and is empty until
         // one arrives.
         JsonObject[] announcements = new Gson().fromJson(response, JsonObject[].class);
         this.announcementAdapter.clear();
         this.announcementAdapter.addAll(Arrays.asList(announcements));
      });
   }

   private void addTab(int tabId, int listId, ListAdapter adapter) {
      // The index is captured per call, so each tab's click listener shows its own list.
      final int index = this.tabs.size();
      this.tabs.add(findViewById(tabId));
      this.lists.add((ListView)findViewById(listId));
      this.lists.get(index).setAdapter(adapter);
      this.tabs.get(index).setOnClickListener(view -> showTab(index));
   }

   /** Shows the list of this tab and hides the others; -1 shows the settings. */
   void showTab(int index) {
      // A negative index selects settings and hides every list, since no i matches it; any index
      // from 0 to 2 hides settings.
      findViewById(R.id.settingsTab).setSelected(index < 0);
      findViewById(R.id.settingsContainer).setVisibility(index < 0 ? View.VISIBLE : View.GONE);
      for (int i = 0; i < this.tabs.size(); i++) {
         this.tabs.get(i).setSelected(i == index);
         this.lists.get(i).setVisibility(i == index ? View.VISIBLE : View.GONE);
      }
   }

   /** Asks the site for one list of the signed-in session; the list shows its answer. */
   private void load(final String url, final Consumer<String> list) {
      VolleyHelper request = new VolleyHelper(this, url, new VolleyAjaxCallbacks() {
         @Override
         public void successCallback(String response) {
            try {
               // Parse errors thrown by the consumer are caught here and treated as a failure,
               // which only logs, so the list already shown stays.
               list.accept(response);
            }
            catch (JsonParseException e) {
               failCallback(response, false);
            }
         }

         @Override
         public void failCallback(String response, boolean noInternet) {
            Logger.error("Not loaded: " + url + " " + response);
         }
      });
      request.addNameValuePair("basedata", PreferenceHelper.get("BASE_DATA"));
      request.sendAjax();
   }

   /** Joins the room and opens it; a protected room asks for its password first. */
   void openChatroom(final Chatroom room) {
      // Only type 1 asks for a password; every other type joins with an empty one.
      if (room.type != 1) {
         joinChatroom(room, "");
         return;
      }
      final EditText password = new EditText(this);
      password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
      new AlertDialog.Builder(this).setTitle(getString(R.string.chatroom_password, Html.fromHtml(room.name)))
            .setView(password).setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(R.string.join, (dialog, which) -> joinChatroom(room, password.getText().toString())).show();
   }

   private void joinChatroom(Chatroom room, String password) {
      // The wait text comes from JsonPhp's language data. The dialog is dismissed in both
      // callbacks, so it closes however the join ends.
      final ProgressDialog progress = ProgressDialog.show(this, "", JsonPhp.getInstance().getLang().getMobile().get30());
      ChatroomManager.joinChatroom(room.chatroomId, room.name, password, 0, this, new CometchatCallbacks() {
         @Override
         public void successCallback() {
            progress.dismiss();
         }

         @Override
         public void failCallback() {
            progress.dismiss();
         }
      });
   }
}
