package com.solberix.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.solberix.adapters.AnnouncementListAdapter;
import com.solberix.adapters.BuddyListAdapter;
import com.solberix.adapters.ChatroomListAdapter;
import com.solberix.factories.URLFactory;
import com.solberix.helpers.PreferenceHelper;
import com.solberix.helpers.VolleyHelper;
import com.solberix.interfaces.VolleyAjaxCallbacks;
import com.solberix.models.Buddy;
import com.solberix.models.Chatroom;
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
      showTab(0);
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
         Buddy.deleteAll();
         for (Buddy buddy : buddies) {
            buddy.save();
         }
         this.buddyAdapter.clear();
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
         JsonObject[] announcements = new Gson().fromJson(response, JsonObject[].class);
         this.announcementAdapter.clear();
         this.announcementAdapter.addAll(Arrays.asList(announcements));
      });
   }

   private void addTab(int tabId, int listId, ListAdapter adapter) {
      final int index = this.tabs.size();
      this.tabs.add(findViewById(tabId));
      this.lists.add((ListView)findViewById(listId));
      this.lists.get(index).setAdapter(adapter);
      this.tabs.get(index).setOnClickListener(view -> showTab(index));
   }

   /** Shows the list of this tab and hides the others. */
   void showTab(int index) {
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
}
